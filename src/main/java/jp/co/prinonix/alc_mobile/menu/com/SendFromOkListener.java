/*
 * Applies the sender address typed into the input dialog of SetComSendFromActivity when OK is
 * pressed. ASCII-only text replaces row 0 of the shared address list, the list is redrawn, and the
 * user and sender addresses in settings are updated and saved. Any other text is rejected with a
 * toast and changes nothing.
 */
package jp.co.prinonix.alc_mobile.menu.com;

import android.content.DialogInterface;
import android.widget.Toast;

import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.message.SettingsStore;

class SendFromOkListener implements DialogInterface.OnClickListener {
    final SetComSendFromActivity activity;

    SendFromOkListener(SetComSendFromActivity activity1) {
        this.activity = activity1;
    }

    public void onClick(DialogInterface dialog, int id) {
        if (SettingsStore.isAsciiOnly(activity.addrEdit.getText().toString())) {
            // Row 0 of fromAddrs always holds the user's own address, and the adapter gives only
            // that row the change button.
            activity.fromAddrs.set(0, activity.addrEdit.getText().toString());

            // Empty input is shown as the input_addr prompt text, so the row is never left blank.
            if (activity.fromAddrs.get(0).length() == 0)
                activity.fromAddrs.set(0, activity.getString(R.string.input_addr));

            // Invalidating redraws the rows, so the adapter highlights whatever address now
            // resolves as the sender.
            activity.fromListView.invalidateViews();

            // Keep the selected sender in step with the edited address
            if (activity.settings.userAddr.equals(activity.settings.fromAddr))
                activity.settings.fromAddr = activity.toTabIfEquals(
                        activity.fromAddrs.get(0), R.string.input_addr);

            // The sender check above must run first, because it compares fromAddr with the old
            // userAddr that this line overwrites.
            activity.settings.userAddr = activity.toTabIfEquals(
                    activity.fromAddrs.get(0), R.string.input_addr);

            // Settings are saved only on this accepted path.
            activity.saveAllSettings();
        } else {
            // Non-ASCII input leaves the list and settings unchanged and only shows the error
            // toast.
            Toast.makeText(activity.getApplicationContext(),
                    activity.getText(R.string.toast_msg_set_2byte_char_err),
                    Toast.LENGTH_SHORT).show();
        }

    }
}
