/*
 * Runs the preview for the older Camera API on a SurfaceView and ties the camera's lifetime to
 * that surface. When the surface is created, it opens the camera facing the way the settings ask,
 * sets the display rotation and attaches the surface. When the surface changes size, it stops the
 * preview, picks preview and picture sizes through the activity and restarts. When the surface is
 * destroyed, it stops and releases the camera. The camera lives in the activity's field, which the
 * change and destroy callbacks check for null, so they do nothing if no camera is open.
 */
package jp.co.prinonix.alc_mobile;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import jp.co.prinonix.alc_mobile.message.AppLog;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    final SnapPhotoActivity activity;
    private SurfaceHolder holder = null;
    /**
     * These hold the rotation in degrees given to setDisplayOrientation and the sensor's own
     * mounting angle. Both stay 0 on the pre-API-9 path or when opening fails.
     */
    private int displayOrientation = 0;
    private int sensorOrientation = 0;

    public CameraPreview(SnapPhotoActivity activity, Context context) {
        super(context);
        this.activity = activity;
        this.holder = getHolder();
        this.holder.addCallback(this);
        // Push-buffer type is required for camera preview surfaces on old platform versions; newer
        // versions set the type themselves and ignore this call.
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public int getSensorOrientation() {
        return sensorOrientation;
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        AppLog.logDebug(SnapPhotoActivity.TAG, "CameraPreview#surfaceChanged()");
        AppLog.logDebug(SnapPhotoActivity.TAG, "width:" + width);
        AppLog.logDebug(SnapPhotoActivity.TAG, "height:" + height);
        // There is nothing to configure when the open in surfaceCreated failed or the camera was
        // already released.
        if (this.activity.camera == null) return;
        this.activity.camera.stopPreview();
        Camera.Parameters params = this.activity.camera.getParameters();
        int width2;
        int height2;
        // Camera sizes are listed in the sensor's landscape terms, so in portrait the surface's
        // sides are swapped before matching. E.g. a 1080x1920 portrait surface is matched as
        // 1920x1080.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // API 9以降の縦長表示では、縦横を反転させる
            width2 = height;
            height2 = width;
        }
        else {
            // 縦長表示以外 または API 9未満の場合
            width2 = width;
            height2 = height;
        }
        // The same chooser is used for the picture size below, so the photo tends to share the
        // preview's proportions. A null result leaves the camera's current size in place.
        Camera.Size size = this.activity.getOptimalPreviewSize(params.getSupportedPreviewSizes(), width2, height2);
        if(size != null) {
            // プレビューサイズの設定
            Camera.Size preSize = params.getPreviewSize();
            AppLog.logDebug(SnapPhotoActivity.TAG, new StringBuilder("getPreviewSize (w=")
                    .append(preSize.width).append(", h=").append(preSize.height).append(")").toString());
            AppLog.logDebug(SnapPhotoActivity.TAG, new StringBuilder("setPreviewSize (w=")
                    .append(size.width).append(", h=").append(size.height).append(")").toString());
            params.setPreviewSize(size.width, size.height);
        }
        Camera.Size size2 = this.activity.getOptimalPreviewSize(params.getSupportedPictureSizes(), width2, height2);
        if(size2 != null) {
            Camera.Size pictSize = params.getPictureSize();
            AppLog.logDebug(SnapPhotoActivity.TAG, new StringBuilder("getPictureSize (w=")
                    .append(pictSize.width).append(", h=").append(pictSize.height).append(")").toString());
            AppLog.logDebug(SnapPhotoActivity.TAG, new StringBuilder("setPictureSize (w=")
                    .append(size2.width).append(", h=").append(size2.height).append(")").toString());
            params.setPictureSize(size2.width, size2.height);
        }
        // Parameters only take effect once set back on the camera. The preview was stopped first
        // because the preview size cannot change while a preview runs.
        this.activity.camera.setParameters(params);
        this.activity.camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        AppLog.logDebug(SnapPhotoActivity.TAG, "CameraPreview#surfaceCreated()");
        try {
            if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                int cameraId = 0;
                // The loop looks for the first camera facing the way the settings ask; if none
                // matches, cameraId stays 0. After the loop, info holds the chosen camera's data
                // when a match broke the loop, otherwise the data of the last camera scanned.
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.getCameraInfo(i, info);
                    AppLog.logDebug(SnapPhotoActivity.TAG, "CameraInfo[" + i + "] facing=" + info.facing);
                    // 設定で選択された向きのカメラを探す（見つからなければ0番）
                    if (this.activity.settings.camType == R.id.RadioButtonUseOutCam) {
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            cameraId = i;
                            break;
                        }
                    } else {
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            cameraId = i;
                            break;
                        }
                    }
                }
                AppLog.logDebug(SnapPhotoActivity.TAG, "Camera Open. Type=" + cameraId);
                this.activity.camera = Camera.open(cameraId);
                // プレビューの向き
                int rotation = this.activity.getWindowManager().getDefaultDisplay().getRotation();
                int degrees = 0;
                switch (rotation) {
                    case Surface.ROTATION_0:
                        degrees = 0;
                        break;
                    case Surface.ROTATION_90:
                        degrees = 90;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 270;
                        break;
                }
                if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
                    // フロントカメラの場合は、表示時に左右反転するので、ディスプレイの回転角度を反転する
                    this.displayOrientation = (360 - (this.displayOrientation = (info.orientation + degrees) % 360)) % 360;
                } else {  // back-facing...
                    // For the back camera this is the sensor angle minus the display angle, with
                    // 360 added to keep the value positive before the modulus. E.g. sensor 90,
                    // display 270: (90-270+360)%360=180.
                    this.displayOrientation = (info.orientation - degrees + 360) % 360;
                }
                this.activity.camera.setDisplayOrientation(this.displayOrientation);
                // カメラセンサーの向きを保持
                this.sensorOrientation = info.orientation;
            } else {
                this.activity.camera = Camera.open();
            }
        } catch(RuntimeException e) {
            e.printStackTrace();
            // カメラを開けなかったことを通知する
            this.activity.uiHandler.sendEmptyMessage(0);
            return;
        }
        try {
            // An IOException is only printed, which leaves the camera open with no preview surface
            // attached.
            this.activity.camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        AppLog.logDebug(SnapPhotoActivity.TAG, "CameraPreview#surfaceDestroyed()");
        if (this.activity.camera == null) return;
        this.activity.camera.stopPreview();
        this.activity.camera.release();
        // Cleared so that a failed reopen in surfaceCreated leaves no released camera behind.
        this.activity.camera = null;
    }
}
