/*
 * Reacts to the preview capture session being configured or failing to be. On success it keeps the
 * session on the activity and sets continuous-picture autofocus and the flash mode on the shared
 * preview builder. It then builds the preview request and repeats it with the activity's capture
 * callback on the background handler. A configure failure, or a camera access error while starting
 * the repeat, sends message 0 to the UI handler.
 */
package jp.co.prinonix.alc_mobile;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import jp.co.prinonix.alc_mobile.message.AppLog;

class CaptureSessionStateCallback extends CameraCaptureSession.StateCallback {
    final SnapPhotoCamera2Activity activity;

    CaptureSessionStateCallback(SnapPhotoCamera2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "onConfigureFailed");
        this.activity.uiHandler.sendEmptyMessage(0);
    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
        AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "CameraDevice#onConfigured");
        // The disconnect or error callback may have cleared the device while the session was being
        // configured. The session is then neither stored nor used.
        if (this.activity.cameraDevice == null) {
            return;
        }
        // プレビュー表示CameraCaptureSession設定完了
        // プレビュー表示を開始する
        // When the session is ready, we start displaying the preview.
        this.activity.captureSession = session;
        // The builder is changed before build(), so the built request carries both the autofocus
        // mode and whatever applyAutoFlash sets.
        try {
            // Auto focus should be continuous for camera preview.
            // 連続オートフォーカス
            this.activity.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            this.activity.applyAutoFlash(this.activity.previewRequestBuilder);
            // Finally, we start displaying the camera preview.
            // プレビュー表示リクエスト発行
            this.activity.previewRequest = this.activity.previewRequestBuilder.build();
            this.activity.captureSession.setRepeatingRequest(this.activity.previewRequest,
                    this.activity.captureCallback, this.activity.backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            // Reported as a configure failure is.
            this.activity.uiHandler.sendEmptyMessage(0);
        }
    }
}
