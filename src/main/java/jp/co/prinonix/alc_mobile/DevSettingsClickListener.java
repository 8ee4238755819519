/*
 * Dialog button handler that opens the system developer options screen through an intent with a
 * plain action string; which button was pressed is ignored.
 */
package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * GPSエラーで現在地が取得出来ない場合のダイアログの開発者の設定ボタンのクリック
 */
class DevSettingsClickListener implements DialogInterface.OnClickListener {
    final GetGpsActivity activity;

    DevSettingsClickListener(GetGpsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
        this.activity.startActivity(intent);
    }
}
