package jp.co.prinonix.alc_mobile.menu.others;

import android.graphics.Bitmap;

import jp.co.prinonix.alc_mobile.message.AppLog;

/**
 * Renders each part into a bitmap in array order, so while the page count is unchanged the
 * qrBitmaps index i matches parts[i].
 */
class BitmapRenderTask implements Runnable {
    final QrCodeDisplayActivity activity;
    final String[] parts;

    BitmapRenderTask(QrCodeDisplayActivity activity, String[] parts) {
        this.activity = activity;
        this.parts = parts;
    }

    @Override
    public void run() {
        int pnum = this.activity.pageCount;

        for (int i = 0; i < this.parts.length; ++i) {
            Bitmap bitmap = QrCodeDisplayActivity.createQrBitmap(this.activity, this.parts[i]);
            // Results are dropped once the division setting has changed meanwhile
            if (pnum == this.activity.pageCount) {
                // The bitmap is null when encoding failed. It is still added, so the progress
                // dialog closes.
                if (bitmap != null) AppLog.logDebug(QrCodeDisplayActivity.TAG, new StringBuilder("QrCodeSize: width:").append(bitmap.getWidth()).append(", height:").append(bitmap.getHeight()).toString());
                this.activity.qrBitmaps.add(bitmap);
                // Message 1 marks the first page ready and 2 each later page. This lets the
                // handler close the progress dialog only once.
                this.activity.handler.sendEmptyMessage((i == 0) ? 1 : 2);
            }
        }
    }
}
