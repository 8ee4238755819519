/*
 * Dialog button listener that ends the QR read activity by calling finish(), ignoring which button
 * was pressed.
 */
package jp.co.prinonix.alc_mobile.menu.others;

import android.content.DialogInterface;

class FinishReadListener implements DialogInterface.OnClickListener {
    FinishReadListener(QrCodeReadActivity activity) {
        this.activity = activity;
    }

    final QrCodeReadActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
