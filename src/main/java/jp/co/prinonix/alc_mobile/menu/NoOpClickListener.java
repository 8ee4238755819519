/*
 * Does nothing on click; the pairing dialog uses it for No, so that choice takes no further
 * action.
 */
package jp.co.prinonix.alc_mobile.menu;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

	NoOpClickListener(SetBluetoothListActivity setbluetoothlistactivity) {
	}

	public void onClick(DialogInterface arg0, int arg1)
	{
		// 何もしない
	}
}
