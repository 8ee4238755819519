package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the developer options screen by its settings action. The activity is neither flagged nor
 * finished.
 */
class SelAddressDevSettingsListener implements DialogInterface.OnClickListener
{
  final SelAddressActivity activity;

  SelAddressDevSettingsListener(SelAddressActivity activity) {this.activity = activity;}
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    Intent intent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
    this.activity.startActivity(intent);
  }
}
