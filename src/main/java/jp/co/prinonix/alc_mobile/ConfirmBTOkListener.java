/*
 * A button click that starts listening through ConfirmBTActivity.startListening. It acts exactly
 * like the dismiss listener.
 */
package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

class ConfirmBTOkListener implements DialogInterface.OnClickListener
{
  final ConfirmBTActivity activity;

  ConfirmBTOkListener(ConfirmBTActivity activity) {this.activity = activity;}
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    ConfirmBTActivity.startListening(this.activity);
  }
}
