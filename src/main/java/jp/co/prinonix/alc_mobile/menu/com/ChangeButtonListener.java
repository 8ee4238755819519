/*
 * Handles clicks on the change button of the first sender-address row by reopening the address
 * input dialog on the activity that owns the adapter it was built with.
 */
package jp.co.prinonix.alc_mobile.menu.com;

import android.view.View;

class ChangeButtonListener implements View.OnClickListener {
    final FromAddressAdapter adapter;

    ChangeButtonListener(FromAddressAdapter changeButtonAdapter) {
        this.adapter = changeButtonAdapter;
    }

    public void onClick(View v) {
        SetComSendFromActivity.reshowInputDialog(adapter.activity);
    }
}
