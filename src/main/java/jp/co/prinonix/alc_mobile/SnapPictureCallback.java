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

/**
 * Rotates and scales the captured JPEG so the output is 240 pixels wide. It saves it as photo.jpg,
 * then opens the result screen.
 */
class SnapPictureCallback implements Camera.PictureCallback {
	@Override
	public void onPictureTaken(byte[] paramArrayOfByte, Camera paramCamera) {
		AppLog.logDebug(SnapPhotoActivity.TAG, "PictureCallback#onPictureTaken()：START");

		FileOutputStream localFileOutputStream = null;
		try {
			Matrix localMatrix;
			Bitmap localBitmap2;
			if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				AppLog.logDebug(SnapPhotoActivity.TAG, "[Display:Portrait]");

				Bitmap localBitmap1 = SnapPhotoBaseActivity.decodeScaledQvga(paramArrayOfByte);

				AppLog.logDebug(SnapPhotoActivity.TAG,
						"original size[w=" + localBitmap1.getWidth()
								+ ", h=" + localBitmap1.getHeight() + "]");

				localMatrix = new Matrix();

				if ((this.activity.settings.camType == R.id.RadioButtonUseInCam)
						&& (this.activity.settings.incamRotate.equals("auto"))) {
					localMatrix.setRotate(this.activity.previewView.getSensorOrientation());

					AppLog.logDebug(SnapPhotoActivity.TAG, "Rotate="
							+ this.activity.previewView.getSensorOrientation());
				} else if ((this.activity.settings.camType == R.id.RadioButtonUseInCam)
						&& (this.activity.settings.incamRotate.equals("y"))) {
					localMatrix.setRotate(270.0F);

					AppLog.logDebug(SnapPhotoActivity.TAG, "Rotate=270");
				} else {
					localMatrix.setRotate(90.0F);

					AppLog.logDebug(SnapPhotoActivity.TAG, "Rotate=90");
				}

				// The scale comes from the height, which becomes the width after a 90 or 270 turn.
				// For example, 320x240 gives scale 1.0 and a 240x320 output.
				float scale = 240.0F / localBitmap1.getHeight();

				localMatrix.postScale(scale, scale);

				AppLog.logDebug(SnapPhotoActivity.TAG, "Scale=" + scale);

				localBitmap2 = Bitmap.createBitmap(localBitmap1, 0,
						0, localBitmap1.getWidth(),
						localBitmap1.getHeight(), localMatrix, false);

				AppLog.logDebug(SnapPhotoActivity.TAG,
						"output size[w=" + localBitmap2.getWidth()
								+ ", h=" + localBitmap2.getHeight() + "]");
			} else {
				AppLog.logDebug(SnapPhotoActivity.TAG, "[Display:Landscape]");
				Bitmap bitmap1 = SnapPhotoBaseActivity.decodeScaledVga(paramArrayOfByte);

				AppLog.logDebug(SnapPhotoActivity.TAG,
						"original size[w=" + bitmap1.getWidth() + ", h="
								+ bitmap1.getHeight() + "]");
				localMatrix = new Matrix();

				if (this.activity.previewView.getDisplayOrientation() == 180) {
					localMatrix.setRotate(180.0F);

					AppLog.logDebug(SnapPhotoActivity.TAG, "Rotate=180");
				}

				// Crop a centered 4:3 portrait area from the landscape image
				int cropWidth = bitmap1.getHeight() * 3 / 4;
				// For example, 640x480 gives a crop width of 360, scale 240/360 ≈ 0.667 and a
				// 240x320 output.
				float scale = 240.0F / cropWidth;

				localMatrix.postScale(scale, scale);

				AppLog.logDebug(SnapPhotoActivity.TAG, "Scale=" + scale);
				// The x offset centres the crop. For 640 wide and a 360 crop it is (640 - 360) / 2
				// = 140.
				localBitmap2 = Bitmap.createBitmap(bitmap1,
						(bitmap1.getWidth() - cropWidth) / 2, 0, cropWidth,
						bitmap1.getHeight(), localMatrix, false);

				AppLog.logDebug(SnapPhotoActivity.TAG,
						"output size[w=" + localBitmap2.getWidth() + ", h="
								+ localBitmap2.getHeight() + "]");

				bitmap1.recycle();
			}
			String filesDirPath = this.activity.getFilesDirPath();
			File filesDir = new File(filesDirPath);

			if (!filesDir.exists()) {
				filesDir.mkdir();
			}
			// The path is joined by plain concatenation, so the files directory path must already
			// end with a separator.
			localFileOutputStream = new FileOutputStream(filesDirPath + "photo.jpg");

			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();

			// Quality 100, compressed into memory first and then written in a single call.
			localBitmap2.compress(Bitmap.CompressFormat.JPEG, 100,
					localByteArrayOutputStream);

			localFileOutputStream.write(localByteArrayOutputStream
					.toByteArray());

			MeasurementRecord localMeasurementRecord = this.activity
					.getConnectionInfo();
			localMeasurementRecord.photoPath = filesDirPath
					+ this.activity.timeStamp
					+ this.activity.getString(R.string.ext_jpeg);
		} catch (IOException localIOException1) {
			localIOException1.printStackTrace();
			// A failed write counts as a failed open: the stream is closed here.
			if (localFileOutputStream != null) {
				try {
					localFileOutputStream.close();
				} catch (IOException localIOException3) {
				}
				localFileOutputStream = null;
			}
		} finally {
			// The result screen opens only if the photo was written and the output stream closed
			// without error. Otherwise this activity stays.
			if (localFileOutputStream != null) {
				try {
					localFileOutputStream.close();

					this.activity.endFlag = true;

					Intent localIntent2 = new Intent(this.activity,	ResultRecvActivity.class);

					this.activity.startActivity(localIntent2);
					this.activity.finish();
				} catch (IOException localIOException2) {
				}
			}

		}

		AppLog.logDebug(SnapPhotoActivity.TAG,	"PictureCallback#onPictureTaken()：END");
	}

	SnapPictureCallback(SnapPhotoActivity paramSnapPhotoActivity) {
		this.activity = paramSnapPhotoActivity;
	}

	final SnapPhotoActivity activity;
}
