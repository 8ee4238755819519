/*
 * Ties the camera preview to the surface's lifecycle. On creation the camera is attached to the
 * surface once. On a change the preview is stopped, set to the activity's preview size and
 * restarted with focus and a scan. On destruction the preview stops and the flag is cleared, so a
 * later creation attaches again.
 */
package jp.co.prinonix.alc_mobile.menu.others;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

import jp.co.prinonix.alc_mobile.message.AppLog;

class PreviewSurfaceCallback implements SurfaceHolder.Callback {
    PreviewSurfaceCallback(QrCodeReadActivity activity) {
        this.activity = activity;
    }

    final QrCodeReadActivity activity;

    @Override
    // android.view.SurfaceHolder.Callback
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        AppLog.logDebug(QrCodeReadActivity.TAG, "surfaceChanged: width=" + width + ", height=" + height);
        if (this.activity.mCamera != null) {
            // Pending messages are cleared first, so no queued scan or focus step acts on the
            // camera while it is stopped and reconfigured.
            this.activity.mCameraHandler.removeCallbacksAndMessages(null);
            this.activity.stopAutoFocus();
            this.activity.mCamera.stopPreview();
            Camera.Parameters parameters = this.activity.mCamera.getParameters();
            // mPreviewSize must already be set here, because it is read without a null check.
            parameters.setPreviewSize(this.activity.mPreviewSize.x, this.activity.mPreviewSize.y);
            parameters.setZoom(10);
            this.activity.mCamera.setParameters(parameters);
            // Scanning resumes only while no dialog is showing
            if (this.activity.mDialog == null || !this.activity.mDialog.isShowing()) {
                this.activity.mCamera.startPreview();
                this.activity.startAutoFocus();
                // The first scan, message 1, is requested one second after the preview starts.
                this.activity.mCameraHandler.sendEmptyMessageDelayed(1, 1000L);
            }
        }
    }

    @Override
    // android.view.SurfaceHolder.Callback
    public void surfaceCreated(SurfaceHolder holder) {
        AppLog.logDebug(QrCodeReadActivity.TAG, new StringBuilder("surfaceCreated: mHasSurface=").append(this.activity.mHasSurface).toString());
        try {
            // mHasSurface prevents attaching twice. It stays false when there is no camera, so a
            // later surfaceCreated tries again.
            if (!this.activity.mHasSurface && this.activity.mCamera != null) {
                this.activity.mCamera.setPreviewDisplay(holder);
                this.activity.mHasSurface = true;
            }
        } catch (IOException e) {
            AppLog.logException(QrCodeReadActivity.TAG, "IOException caused by setPreviewDisplay()", e);
        }
    }

    @Override
    // android.view.SurfaceHolder.Callback
    public void surfaceDestroyed(SurfaceHolder holder) {
        AppLog.logDebug(QrCodeReadActivity.TAG, "surfaceDestroyed");
        if (this.activity.mCamera != null) {
            this.activity.mCamera.stopPreview();
        }
        this.activity.mHasSurface = false;
    }
}
