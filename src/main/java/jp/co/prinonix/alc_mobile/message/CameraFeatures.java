/*
 * Static checks of the device's cameras through the older Camera API, plus the inSampleSize
 * arithmetic for shrinking bitmaps; hasCameraFeature only forwards to hasInCamera.
 */
package jp.co.prinonix.alc_mobile.message;

import android.hardware.Camera;

/**
 * 端末のカメラ情報
 */
public final class CameraFeatures {

	/** カメラを持つ端末か */
	public static boolean isSupported() {
		return Camera.getNumberOfCameras() > 0;
	}

	/** インカメラ（前面カメラ）を持つ端末か */
	public static boolean hasInCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return true;
			}
		}
		return false;
	}

	/** 既定のカメラ種別をインカメラにできるか（インカメラを持つ端末か） */
	public static boolean hasCameraFeature() {
		return hasInCamera();
	}

	/**
	 * 縮小率（BitmapFactory.Options.inSampleSize）を求める
	 * @param size 元の大きさ
	 * @param target 収める大きさ
	 * @return size / 縮小率 が target 以下となる最小の縮小率（1以上）
	 */
	public static int calcSampleSize(int size, int target) {
		// Ceiling division: 4000 into 1000 gives 4 and 4001 gives 5, while a size of 0 gives 0 and
		// is raised to 1.
		int sample = (size + target - 1) / target;
		return sample < 1 ? 1 : sample;
	}
}
