package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Sets the shown flag, then opens the system location settings without finishing, so this activity
 * resumes afterwards.
 */
class SelAddressLocationSettingsListener implements DialogInterface.OnClickListener
{
  final SelAddressActivity activity;

  SelAddressLocationSettingsListener(SelAddressActivity activity) {this.activity = activity;}
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    this.activity.gpsDialogShown = true;
    Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
    this.activity.startActivity(intent);
  }
}
