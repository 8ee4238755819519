/*
 * Lists two device models as bare enum constants with no fields or behavior.
 */
package jp.co.prinonix.alc_mobile.message;

public enum DeviceModel {
    ALC_Mobile,
    ALC_Mobile2,
}
