package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

/**
 * OK goes straight to address selection when ready, with no service availability check.
 */
class ConfirmBTOkListener implements DialogInterface.OnClickListener
{
  final ConfirmBTActivity activity;

  ConfirmBTOkListener(ConfirmBTActivity paramConfirmBTActivity) {this.activity = paramConfirmBTActivity;}
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    ConfirmBTActivity.startListening(this.activity);
  }
}
