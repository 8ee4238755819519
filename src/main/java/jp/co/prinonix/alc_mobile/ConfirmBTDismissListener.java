package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

/**
 * Behaves like the OK button: it proceeds to address selection when ready, without checking the
 * service.
 */
class ConfirmBTDismissListener implements DialogInterface.OnClickListener
{
  final ConfirmBTActivity activity;

  ConfirmBTDismissListener(ConfirmBTActivity paramConfirmBTActivity) {this.activity = paramConfirmBTActivity;}
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    ConfirmBTActivity.startListening(this.activity);
  }
}
