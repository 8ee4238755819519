package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

/**
 * Cancelling this dialog closes the whole activity, not only the dialog.
 */
class SelAddressFinishListener implements DialogInterface.OnCancelListener
{
  final SelAddressActivity activity;

  SelAddressFinishListener(SelAddressActivity activity) {this.activity = activity;}
  
  @Override
  public void onCancel(DialogInterface dialog) {
    this.activity.finish();
  }
}
