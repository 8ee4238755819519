/*
 * When the image reader has a captured frame, this takes the frame and posts an ImageSaver job for
 * it to the background handler. The job gets the activity's photo file, so the write runs later on
 * that handler's queue.
 */
package jp.co.prinonix.alc_mobile;

import android.media.ImageReader;

import jp.co.prinonix.alc_mobile.message.AppLog;

class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
    final SnapPhotoCamera2Activity activity;

    ImageAvailableListener(SnapPhotoCamera2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "ImageReader#onImageAvailable");
        // 取得した画像の処理をバックグラウンドのハンドラーに渡す
        this.activity.backgroundHandler.post(new ImageSaver(this.activity, reader.acquireNextImage(), this.activity.photoFile));
    }
}
