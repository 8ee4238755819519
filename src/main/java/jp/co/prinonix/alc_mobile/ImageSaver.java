/*
 * Turns a captured JPEG Image into a small rotated JPEG file. run copies the first plane's bytes
 * and picks a decode path from the display rotation. It rotates by the orientation from
 * SnapPhotoCamera2Activity.getJpegOrientation, adding a front-camera correction where the settings
 * call for one. It then scales so one side becomes about 240 pixels and writes the result at
 * quality 100. The activity supplies both the window rotation and the settings that choose the
 * extra 180-degree turn.
 */
package jp.co.prinonix.alc_mobile;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.Image;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import jp.co.prinonix.alc_mobile.message.AppLog;

/**
 * Takes ownership of one Image and closes it in the finally block once its bytes have been copied.
 */
class ImageSaver implements Runnable {
    /**
     * 保存元の画像。
     */
    private final Image image;
    /**
     * JPEG画像を保存するファイル。
     */
    private final File file;

    /**
     * Read during run for the current display rotation and for settings.camType and
     * settings.incamRotate, so the activity must still be usable when the saver runs.
     */
    final SnapPhotoCamera2Activity activity;

    ImageSaver(SnapPhotoCamera2Activity activity, Image image, File file) {
        this.activity = activity;
        this.image = image;
        this.file = file;
    }

    @Override
    public void run() {
        AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "ImageSaver#run:START");
        // Only plane 0 is read; for a JPEG Image that single plane holds the whole compressed
        // file.
        ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
        // Copying into a byte array lets the Image be closed in finally while decoding works from
        // the copy.
        byte[] bytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(bytes);

        FileOutputStream output = null;
        try {
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            int jpegOrientation = SnapPhotoCamera2Activity.getJpegOrientation(activity,rotation);

            Bitmap sourceBitmap;
            Bitmap transformedBitmap;

            // ROTATION_0 and ROTATION_180 are treated as portrait, and ROTATION_90 and
            // ROTATION_270 as landscape.
            if(rotation == Surface.ROTATION_0 || rotation== Surface.ROTATION_180){
                // 縦画面
                AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "[Display:Portrait]");
                sourceBitmap = SnapPhotoBaseActivity.decodeScaledQvga(bytes);
                AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "original size[w=" + String.valueOf(sourceBitmap.getWidth()) + ", h=" + String.valueOf(sourceBitmap.getHeight()) + "]");

                Matrix matrix = new Matrix();

                // 選択項目と設定により180度回転を補正
                if(activity.settings.camType == R.id.RadioButtonUseInCam){
                    // In portrait the front-camera turn is added only when settings.incamRotate is
                    // "y"; for example 270 plus 180 gives 450, and the modulo brings it back to
                    // 90.
                    if(activity.settings.incamRotate.equals("y")) {
                        jpegOrientation += 180;
                        jpegOrientation %= 360;
                    }
                }

                matrix.setRotate(jpegOrientation);
                AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "Rotate=" + String.valueOf(jpegOrientation));

                // The source height, not the width, maps to 240; with a 90-degree rotation that
                // side becomes the output width, so a source 640 high gets scale 0.375 and ends
                // about 240 wide.
                float scale = 240.0F / sourceBitmap.getHeight();
                matrix.postScale(scale, scale);
                AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "Scale=" + String.valueOf(scale));

                // The last argument false turns off bilinear filtering, so the scaled pixels are
                // sampled without smoothing.
                transformedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                        sourceBitmap.getWidth(),
                        sourceBitmap.getHeight(),
                        matrix, false);
                AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "output size[w=" + String.valueOf(transformedBitmap.getWidth()) + ", h=" + String.valueOf(transformedBitmap.getHeight()) + "]");
            } else{
                // 横画面
                AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "[Display:Landscape]");
                sourceBitmap = SnapPhotoBaseActivity.decodeScaledVga(bytes);
                AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "original size[w=" + String.valueOf(sourceBitmap.getWidth()) + ", h=" + String.valueOf(sourceBitmap.getHeight()) + "]");

                Matrix matrix = new Matrix();

                // 選択項目により180度回転を補正
                if(activity.settings.camType == R.id.RadioButtonUseInCam){
                    // In landscape the front-camera 180-degree turn is applied whenever camType is
                    // the in-camera button, with no incamRotate check.
                    jpegOrientation += 180;
                    jpegOrientation %= 360;
                }

                matrix.setRotate(jpegOrientation);
                AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "Rotate=" + String.valueOf(jpegOrientation));

                // トリミング
                int cropSize = sourceBitmap.getHeight() * 3 / 4;
                // cropSize is three quarters of the height and x centres that width in the frame;
                // for a 640x480 source, cropSize is 360 and x is 140, keeping columns 140 to 499.
                int x = (sourceBitmap.getWidth() - cropSize) / 2;
                // Scaling the cropped width to 240 makes the full height 480 × 240 / 360 = 320, so
                // the result is about 240 by 320 before a 90 or 270 rotation swaps the sides.
                float scale = 240.0F / cropSize;
                matrix.postScale(scale, scale);
                AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "Scale=" + String.valueOf(scale));

                transformedBitmap = Bitmap.createBitmap(sourceBitmap, x, 0,
                        cropSize, sourceBitmap.getHeight(),
                        matrix, false);
                AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "output size[w=" + String.valueOf(transformedBitmap.getWidth()) + ", h=" + String.valueOf(transformedBitmap.getHeight()) + "]");

            }

            // FileOutputStream truncates an existing file, so a previous picture at the same path
            // is replaced.
            output = new FileOutputStream(file);
            transformedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            transformedBitmap.recycle();

        } catch (IOException e) {
            // Only IOException is caught here; other runtime exceptions leave run after finally
            // has closed the Image and the stream.
            e.printStackTrace();
        } finally {
            // Closing the Image releases its buffer back to the reader that produced it; the
            // copied bytes no longer depend on it.
            image.close();
            if (null != output) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
