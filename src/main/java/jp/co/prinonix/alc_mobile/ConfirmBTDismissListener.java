/*
 * A button click that starts listening through ConfirmBTActivity.startListening for the given
 * activity, without touching any flag.
 */
package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

class ConfirmBTDismissListener implements DialogInterface.OnClickListener
{
  final ConfirmBTActivity activity;

  ConfirmBTDismissListener(ConfirmBTActivity activity) {this.activity = activity;}
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    ConfirmBTActivity.startListening(this.activity);
  }
}
