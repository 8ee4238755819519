/*
 * Dialog button handler that marks the ID input screen as confirmed and then opens the system
 * location source settings.
 */
package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * InputIDActivityから現在地設定アクティビティ起動
 */
class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    final InputIDActivity activity;

    LocationSettingsClickListener(InputIDActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.confirmed = true;
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        this.activity.startActivity(intent);
    }
}
