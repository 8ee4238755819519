/*
 * Receives camera open, disconnect and error events and keeps the activity's device field and
 * open/close lock in step with them. Each of the three events releases the lock, so any caller
 * waiting on it can go on. A successful open stores the device and goes on to build the preview
 * session. Disconnect and error close the device and set the field to null.
 */
package jp.co.prinonix.alc_mobile;

import android.hardware.camera2.CameraDevice;

import jp.co.prinonix.alc_mobile.message.AppLog;

/**
 * 接続されたカメラデバイスの検出
 * 接続、切断、エラーを検出
 */
class CameraDeviceCallback extends CameraDevice.StateCallback {
    final SnapPhotoCamera2Activity activity;

    CameraDeviceCallback(SnapPhotoCamera2Activity activity) {
        this.activity = activity;
    }

    /**
     * カメラが切断された
     */
    @Override
    public void onDisconnected(CameraDevice cameraDevice) {
        AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "CameraDevice#onDisconnected");
        this.activity.cameraOpenCloseLock.release();
        cameraDevice.close();
        this.activity.cameraDevice = null;
    }

    /**
     * カメラのエラー発生
     */
    @Override
    public void onError(CameraDevice cameraDevice, int error) {
        AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "CameraDevice#onError");
        AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "error:" + error);
        this.activity.cameraOpenCloseLock.release();
        cameraDevice.close();
        this.activity.cameraDevice = null;
    }

    /**
     * カメラ接続
     */
    @Override
    public void onOpened(CameraDevice cameraDevice) {
        AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "CameraDevice#onOpened");
        this.activity.cameraOpenCloseLock.release();
        // The device is stored before the session is built.
        // CaptureSessionStateCallback.onConfigured drops a session if this field is null by the
        // time it runs.
        this.activity.cameraDevice = cameraDevice;
        this.activity.createCameraPreviewSession();
    }
}
