/*
 * Cancelling the dialog finishes the ConfirmBTActivity the listener was built with.
 */
package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

class ConfirmBTFinishListener implements DialogInterface.OnCancelListener
{
  final ConfirmBTActivity activity;

  ConfirmBTFinishListener(ConfirmBTActivity activity) {this.activity = activity;}
  
  @Override
  public void onCancel(DialogInterface dialog) {
    this.activity.finish();
  }
}
