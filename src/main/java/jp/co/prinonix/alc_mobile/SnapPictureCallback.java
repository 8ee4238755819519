/*
 * Turns the JPEG bytes from a camera capture into a resized image and writes it as photo.jpg in
 * the activity's files directory. After that it opens ResultRecvActivity and finishes the photo
 * screen. The display orientation picks the path. In portrait, the decoded image is rotated
 * according to the camera settings and scaled. In landscape, a centred 3:4 slice is cut out and
 * scaled. The activity supplies the settings, the preview view's orientations, the files path, the
 * timestamp and the connection record.
 */
package jp.co.prinonix.alc_mobile;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;

import jp.co.prinonix.alc_mobile.message.AppLog;
import jp.co.prinonix.alc_mobile.model.MeasurementRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class SnapPictureCallback implements Camera.PictureCallback {
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		AppLog.logDebug(SnapPhotoActivity.TAG, "PictureCallback#onPictureTaken()：START");

		FileOutputStream output = null;
		try {
			Matrix matrix;
			Bitmap outputBitmap;
			// Portrait scales the original height to 240. With a 90 or 270 degree rotation that
			// side becomes the output width, so a 320x240 decode at scale 1.0 comes out 240x320.
			if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				AppLog.logDebug(SnapPhotoActivity.TAG, "[Display:Portrait]");

				Bitmap originalBitmap = SnapPhotoBaseActivity.decodeScaledQvga(data);

				AppLog.logDebug(SnapPhotoActivity.TAG,
						"original size[w=" + originalBitmap.getWidth()
								+ ", h=" + originalBitmap.getHeight() + "]");

				matrix = new Matrix();

				// Only the in-camera setting with incamRotate "auto" or "y" changes the angle. Any
				// other camera type or value rotates by 90.
				if ((this.activity.settings.camType == R.id.RadioButtonUseInCam)
						&& (this.activity.settings.incamRotate.equals("auto"))) {
					matrix.setRotate(this.activity.previewView.getSensorOrientation());

					AppLog.logDebug(SnapPhotoActivity.TAG, "Rotate="
							+ this.activity.previewView.getSensorOrientation());
				} else if ((this.activity.settings.camType == R.id.RadioButtonUseInCam)
						&& (this.activity.settings.incamRotate.equals("y"))) {
					matrix.setRotate(270.0F);

					AppLog.logDebug(SnapPhotoActivity.TAG, "Rotate=270");
				} else {
					matrix.setRotate(90.0F);

					AppLog.logDebug(SnapPhotoActivity.TAG, "Rotate=90");
				}

				float scale = 240.0F / originalBitmap.getHeight();

				matrix.postScale(scale, scale);

				AppLog.logDebug(SnapPhotoActivity.TAG, "Scale=" + scale);

				outputBitmap = Bitmap.createBitmap(originalBitmap, 0,
						0, originalBitmap.getWidth(),
						originalBitmap.getHeight(), matrix, false);

				AppLog.logDebug(SnapPhotoActivity.TAG,
						"output size[w=" + outputBitmap.getWidth()
								+ ", h=" + outputBitmap.getHeight() + "]");
			} else {
				AppLog.logDebug(SnapPhotoActivity.TAG, "[Display:Landscape]");
				Bitmap originalBitmap = SnapPhotoBaseActivity.decodeScaledVga(data);

				AppLog.logDebug(SnapPhotoActivity.TAG,
						"original size[w=" + originalBitmap.getWidth() + ", h="
								+ originalBitmap.getHeight() + "]");
				matrix = new Matrix();

				// Only a display orientation of exactly 180 adds a rotation; otherwise the slice
				// is only scaled.
				if (this.activity.previewView.getDisplayOrientation() == 180) {
					matrix.setRotate(180.0F);

					AppLog.logDebug(SnapPhotoActivity.TAG, "Rotate=180");
				}

				// Crop a centered 4:3 portrait area from the landscape image
				int cropWidth = originalBitmap.getHeight() * 3 / 4;
				// Example: a 640x480 decode gives cropWidth 360, taken from x 140. The scale is
				// 240/360, so the output is 240x320.
				float scale = 240.0F / cropWidth;

				matrix.postScale(scale, scale);

				AppLog.logDebug(SnapPhotoActivity.TAG, "Scale=" + scale);
				outputBitmap = Bitmap.createBitmap(originalBitmap,
						(originalBitmap.getWidth() - cropWidth) / 2, 0, cropWidth,
						originalBitmap.getHeight(), matrix, false);

				AppLog.logDebug(SnapPhotoActivity.TAG,
						"output size[w=" + outputBitmap.getWidth() + ", h="
								+ outputBitmap.getHeight() + "]");

				originalBitmap.recycle();
			}
			String filesDirPath = this.activity.getFilesDirPath();
			File filesDir = new File(filesDirPath);

			if (!filesDir.exists()) {
				filesDir.mkdir();
			}
			// The file name is appended straight to filesDirPath, so that path must end with a
			// separator. An existing photo.jpg is overwritten.
			output = new FileOutputStream(filesDirPath + "photo.jpg");

			ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();

			// Encodes at quality 100 into memory, then writes all the bytes in one call.
			outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
					jpegStream);

			output.write(jpegStream
					.toByteArray());

			MeasurementRecord record = this.activity
					.getConnectionInfo();
			// photoPath is set to the directory plus the activity's timeStamp and the ext_jpeg
			// string.
			record.photoPath = filesDirPath
					+ this.activity.timeStamp
					+ this.activity.getString(R.string.ext_jpeg);
		} catch (IOException e) {
			e.printStackTrace();
			// A failed write counts as a failed open: the stream is closed here.
			if (output != null) {
				try {
					output.close();
				} catch (IOException ignored) {
				}
				output = null;
			}
		} finally {
			// The result screen opens only if the photo was written and the output stream closed
			// without error. Otherwise this activity stays.
			if (output != null) {
				try {
					output.close();

					// endFlag is set only on this path, after the stream has closed without error.
					this.activity.endFlag = true;

					Intent intent = new Intent(this.activity,	ResultRecvActivity.class);

					this.activity.startActivity(intent);
					this.activity.finish();
				} catch (IOException e) {
				}
			}

		}

		AppLog.logDebug(SnapPhotoActivity.TAG,	"PictureCallback#onPictureTaken()：END");
	}

	SnapPictureCallback(SnapPhotoActivity activity) {
		this.activity = activity;
	}

	final SnapPhotoActivity activity;
}
