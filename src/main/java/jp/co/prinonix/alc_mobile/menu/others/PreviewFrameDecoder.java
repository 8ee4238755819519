package jp.co.prinonix.alc_mobile.menu.others;

import android.hardware.Camera;

import b.a.a.a.a_2;
import jp.co.prinonix.alc_mobile.message.AppLog;

/**
 * Tries to decode a QR code from each preview frame. A hit goes to checkQrCode, and a miss
 * requests another frame after one second.
 */
class PreviewFrameDecoder implements Camera.PreviewCallback {
    PreviewFrameDecoder(QrCodeReadActivity activity) {
        this.activity = activity;
    }

    final QrCodeReadActivity activity;

    @Override
    // android.hardware.Camera.PreviewCallback
    public void onPreviewFrame(byte[] data, Camera camera) {
        AppLog.logVerbose(QrCodeReadActivity.TAG, a_2.c("onPreviewFrame: mPreviewSize=").append(this.activity.previewSize).toString());
        AppLog.logVerbose(QrCodeReadActivity.TAG, a_2.c("onPreviewFrame: data size==").append(data.length).toString());
        // A frame delivered after the camera field is cleared is dropped without asking for
        // another.
        if (this.activity.camera == null) {
            return;
        }
        // Size is read from the camera's live parameters, so width and height describe the buffer
        // that was delivered.
        int previewWidth = camera.getParameters().getPreviewSize().width;
        int previewHeight = camera.getParameters().getPreviewSize().height;
        AppLog.logVerbose(QrCodeReadActivity.TAG, "onPreviewFrame: previewWidth==" + previewWidth + ", previewHeight=" + previewHeight);
        b.b.b.i source = new b.b.b.i(data, previewWidth, previewHeight, 0, 0, previewWidth, previewHeight, false);
        b.b.b.c bitmap = new b.b.b.c(new b.b.b.q.h(source));
        b.b.b.s.a_2 reader = new b.b.b.s.a_2();
        try {
            b.b.b.k result = reader.a(bitmap);
            AppLog.logDebug(QrCodeReadActivity.TAG, "onPreviewFrame: text=" + result.b());
            b.b.b.p.b.q parsedResult = b.b.b.p.b.u.j(result);
            AppLog.logDebug(QrCodeReadActivity.TAG, "onPreviewFrame: result=" + parsedResult.a());
            AppLog.logDebug(QrCodeReadActivity.TAG, "onPreviewFrame: type=" + parsedResult.b());
            // Only a decoded frame gets here, and no new frame is requested on this path.
            QrCodeReadActivity.checkQrCode(this.activity, result.b());
        } catch (b.b.b.j e) {
            AppLog.logVerbose(QrCodeReadActivity.TAG, a_2.c("onPreviewFrame error: ").append(e.getMessage()).toString());
            // No code found in this frame: try again a second later
            this.activity.cameraHandler.sendEmptyMessageDelayed(1, 1000L);
        }
    }
}
