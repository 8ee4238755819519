/*
 * Applies the page count picked in a dialog, where item index which means which + 1 pages. A new
 * count resets paging to page 1, drops the rendered bitmaps, shows the progress dialog and
 * restarts rendering, and a toast then names the choice.
 */
package jp.co.prinonix.alc_mobile.menu.others;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.prinonix.alc_mobile.R;

class DivideOptionListener implements DialogInterface.OnClickListener {
    final QrCodeDisplayActivity activity;
    final String[] parts;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final int oldPageCount = this.activity.pageCount;
        // Picking the count already in use only closes the dialog. For example, which 2 with
        // pageCount 3 renders nothing again.
        if (oldPageCount != which + 1) {
            this.activity.currentPage = 1;
            this.activity.pageCount = which + 1;
            // A new list keeps old bitmaps out, and render tasks that are already running see the
            // changed pageCount and discard their results.
            this.activity.qrBitmaps = new ArrayList<>();
            if (this.activity.dialog != null) {
                this.activity.dialog.show();
            }
            this.activity.startDisplay();
            Toast.makeText(this.activity, (this.activity.pageCount == 1) ? this.activity.getString(R.string.toast_msg_qr_display_not_divide, new Object[]{this.parts[which]}) : this.activity.getString(R.string.toast_msg_qr_display_divide, new Object[]{this.parts[which]}), Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }

    DivideOptionListener(QrCodeDisplayActivity activity, String[] parts) {
        this.activity = activity;
        this.parts = parts;
    }
}
