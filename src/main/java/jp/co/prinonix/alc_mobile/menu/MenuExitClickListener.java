/*
 * Calls the menu activity's openStartScreen(false) when OK is pressed in the exit confirmation
 * dialog.
 */
package jp.co.prinonix.alc_mobile.menu;

import android.content.DialogInterface;

class MenuExitClickListener implements android.content.DialogInterface.OnClickListener {

	final MenuListActivity activity;
	
	public void onClick(DialogInterface arg0, int arg1)
	{
		activity.openStartScreen(false);
	}

	MenuExitClickListener(MenuListActivity activity) {
		this.activity = activity;
	}

}
