package jp.co.prinonix.alc_mobile;

import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.List;

/**
 * 撮影画面（Camera API）
 * CameraPreview opens and sizes the camera from its holder callbacks; SnapPictureCallback saves
 * the picture and opens the result screen.
 */
public class SnapPhotoActivity extends SnapPhotoBaseActivity {
	/** ログ出力用タグ */
	static final String TAG = SnapPhotoActivity.class.getSimpleName();
	/** カメラ */
	Camera camera = null;
	/** プレビュー表示 */
	CameraPreview previewView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// プレビューを画面に配置する
		previewView = new CameraPreview(this, this);
		((ViewGroup) findViewById(R.id.FrameLayoutPreview)).addView(previewView);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout was inflated again, so the preview moves to the new holder. Its surface is
		// destroyed and created again, which releases and reopens the camera.
		((ViewGroup) previewView.getParent()).removeView(previewView);
		((ViewGroup) findViewById(R.id.FrameLayoutPreview)).addView(previewView);
	}

	@Override
	public void onPause() {
		super.onPause();
		// カメラを解放する
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 撮影する
	 */
	@Override
	void onCalculated() {
		if (camera != null) {
			camera.takePicture(new SnapShutterCallback(this), null, new SnapPictureCallback(this));
		}
	}

	/**
	 * Picks the size whose aspect ratio is closest to w:h, and among those the one whose height is
	 * closest to h. Null when there are no sizes.
	 */
	Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
		if (sizes == null) return null;
		double targetRatio = (double) w / h;
		Camera.Size optimalSize = null;
		double minRatioDiff = Double.MAX_VALUE;
		int minHeightDiff = Integer.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double ratioDiff = Math.abs((double) size.width / size.height - targetRatio);
			int heightDiff = Math.abs(size.height - h);
			if (ratioDiff < minRatioDiff || (ratioDiff == minRatioDiff && heightDiff < minHeightDiff)) {
				optimalSize = size;
				minRatioDiff = ratioDiff;
				minHeightDiff = heightDiff;
			}
		}
		return optimalSize;
	}
}
