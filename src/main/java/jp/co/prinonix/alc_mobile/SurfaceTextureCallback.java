/*
 * Connects the preview texture's lifecycle to the camera2 activity. When the texture first becomes
 * available, its pixel size goes to openCamera. A size change only recomputes the view transform.
 * Per-frame updates are just logged.
 */
package jp.co.prinonix.alc_mobile;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import jp.co.prinonix.alc_mobile.message.AppLog;

/**
 * サーフェス・テクスチャが利用可能、確保／解放されたことを検出
 */
class SurfaceTextureCallback implements TextureView.SurfaceTextureListener {
    final SnapPhotoCamera2Activity activity;

    SurfaceTextureCallback(SnapPhotoCamera2Activity activity) {
        this.activity = activity;
    }

    /**
     * サーフェス・テクスチャが利用可能になった
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "TextureView#onSurfaceTextureAvailable");
        AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "width:" + width);
        AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "height:" + height);
        this.activity.openCamera(width, height);
    }

    /**
     * サーフェス・テクスチャが破棄された
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "TextureView#onSurfaceTextureDestroyed");
        // Returning true tells TextureView to release the SurfaceTexture itself once this returns.
        // The camera is not closed here.
        return true;
    }

    /**
     * サーフェス・テクスチャの幅／高さが変化した
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "TextureView#onSurfaceTextureSizeChanged");
        AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "width:" + width);
        AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "height:" + height);
        this.activity.configureTransform();
    }

    /**
     * カメラ・プレビューを表示しているテクスチャが更新された
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        AppLog.logVerbose(SnapPhotoCamera2Activity.TAG, "TextureView#onSurfaceTextureUpdated");
    }
}
