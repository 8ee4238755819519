/*
 * Dialog button listener that closes the QR read screen by finishing the activity, whatever button
 * index it receives.
 */
package jp.co.prinonix.alc_mobile.menu.others;

import android.content.DialogInterface;

class CloseReadListener implements DialogInterface.OnClickListener {
    CloseReadListener(QrCodeReadActivity activity) {
        this.activity = activity;
    }

    final QrCodeReadActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
