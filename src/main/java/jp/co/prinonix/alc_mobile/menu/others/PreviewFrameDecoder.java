/*
 * Decodes a QR code from each camera preview frame. The bytes are read as a luminance plane of the
 * camera's current preview size, then binarized and passed to the ZXing QR reader. A found code's
 * text goes to the activity's checkQrCode. A frame with no code schedules message 1, which starts
 * the next preview, one second later.
 */
package jp.co.prinonix.alc_mobile.menu.others;

import android.hardware.Camera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import jp.co.prinonix.alc_mobile.message.AppLog;

class PreviewFrameDecoder implements Camera.PreviewCallback {
    PreviewFrameDecoder(QrCodeReadActivity activity) {
        this.activity = activity;
    }

    final QrCodeReadActivity activity;

    @Override
    // android.hardware.Camera.PreviewCallback
    public void onPreviewFrame(byte[] data, Camera camera) {
        AppLog.logVerbose(QrCodeReadActivity.TAG, new StringBuilder("onPreviewFrame: mPreviewSize=").append(this.activity.mPreviewSize).toString());
        AppLog.logVerbose(QrCodeReadActivity.TAG, new StringBuilder("onPreviewFrame: data size==").append(data.length).toString());
        // If the activity holds no camera, the frame is ignored and no retry is scheduled, so
        // scanning stops here.
        if (this.activity.mCamera == null) {
            return;
        }
        int previewWidth = camera.getParameters().getPreviewSize().width;
        int previewHeight = camera.getParameters().getPreviewSize().height;
        AppLog.logVerbose(QrCodeReadActivity.TAG, "onPreviewFrame: previewWidth==" + previewWidth + ", previewHeight=" + previewHeight);
        // Only the Y plane at the start of the buffer is read, with the full frame as the crop and
        // no mirroring. For example, a 1280x720 preview uses the first 921,600 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight, 0, 0, previewWidth, previewHeight, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            // decode throws a ReaderException when no code is found or it cannot be read, which
            // leads to the delayed retry below.
            Result result = reader.decode(bitmap);
            AppLog.logDebug(QrCodeReadActivity.TAG, "onPreviewFrame: text=" + result.getText());
            ParsedResult parsedResult = ResultParser.parseResult(result);
            AppLog.logDebug(QrCodeReadActivity.TAG, "onPreviewFrame: result=" + parsedResult.getDisplayResult());
            AppLog.logDebug(QrCodeReadActivity.TAG, "onPreviewFrame: type=" + parsedResult.getType());
            QrCodeReadActivity.checkQrCode(this.activity, result.getText());
        } catch (ReaderException e) {
            AppLog.logVerbose(QrCodeReadActivity.TAG, new StringBuilder("onPreviewFrame error: ").append(e.getMessage()).toString());
            // No code found in this frame: try again a second later
            this.activity.mCameraHandler.sendEmptyMessageDelayed(1, 1000L);
        }
    }
}
