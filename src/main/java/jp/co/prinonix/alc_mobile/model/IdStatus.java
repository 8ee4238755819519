/*
 * Three registration states; no behavior is attached to any of them.
 */
package jp.co.prinonix.alc_mobile.model;

//　登録状態
public enum IdStatus
{
    HAS_ID,
    NO_ID,
    NOT_OTHER_APP,
}
