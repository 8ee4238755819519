/*
 * Opens the system developer options screen through an intent with a plain action string when this
 * dialog button is pressed. Unlike the location settings button, it leaves the confirmed flag
 * unchanged.
 */
package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * InputIDActivityから開発者の設定画面を表示
 */
class InputIdDevSettingsListener implements DialogInterface.OnClickListener {
    final InputIDActivity activity;

    InputIdDevSettingsListener(InputIDActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
        this.activity.startActivity(intent);
    }
}
