/*
 * Runs the still-photo capture with the camera2 API. onResumeHook starts a background
 * HandlerThread and opens the camera chosen by settings.camType once the TextureView is ready, and
 * onPause closes the camera, drains that thread and closes the ImageReader. openCamera sizes the
 * JPEG reader and the preview, and every camera, reader and capture callback set up in this class
 * runs on backgroundHandler. cameraOpenCloseLock keeps closeCamera from overlapping an open still
 * in progress. captureState, shared with AutoFocusCaptureCallback, is set to 1 by onCalculated, to
 * 2 by runPrecaptureSequence and back to 0 by unlockFocus.
 */
package jp.co.prinonix.alc_mobile;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.ViewGroup;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * 撮影画面（Camera2 API）
 * On cmd 20 the focus is locked and AutoFocusCaptureCallback steps through captureState 1-4 to
 * the still capture. ImageAvailableListener/ImageSaver write photoFile on the background thread;
 * CaptureCompleteCallback opens the result screen.
 */
public class SnapPhotoCamera2Activity extends SnapPhotoBaseActivity {
	/** ログ出力用タグ */
	static final String TAG = SnapPhotoCamera2Activity.class.getSimpleName();
	/** プレビュー表示 */
	AutoFitTextureView textureView = null;
	/** 撮影画像の保存先（結果受信画面が読む photo.jpg） */
	File photoFile = null;
	/** カメラのオープン／クローズの排他 */
	Semaphore cameraOpenCloseLock = new Semaphore(1);
	/**
	 * Null while closed; closeCamera clears it under the lock, and captureStillPicture returns
	 * early while it is null.
	 */
	CameraDevice cameraDevice = null;
	/**
	 * onCalculated drops the shot while this is null, so a call before the session is configured
	 * does nothing.
	 */
	CameraCaptureSession captureSession = null;
	/**
	 * Built in createCameraPreviewSession and reused for the focus and precapture trigger
	 * requests; a value set on it stays in every later build() until it is set again.
	 */
	CaptureRequest.Builder previewRequestBuilder = null;
	/**
	 * The repeating preview request that unlockFocus restarts after a shot.
	 */
	CaptureRequest previewRequest = null;
	/** プレビュー結果を受けて撮影を進めるコールバック */
	CameraCaptureSession.CaptureCallback captureCallback = new AutoFocusCaptureCallback(this);
	/**
	 * Created in onResumeHook and cleared in stopBackgroundThread; its handler is passed to every
	 * camera and reader call in this class.
	 */
	HandlerThread backgroundThread = null;
	Handler backgroundHandler = null;
	/** 0:プレビュー中 1:AFロック待ち 2:プリキャプチャ開始待ち 3:プリキャプチャ終了待ち 4:撮影済み */
	int captureState = 0;
	/**
	 * Created in openCamera only while null and closed in onPause, so it survives a configuration
	 * change but is rebuilt after every resume.
	 */
	private ImageReader imageReader = null;
	/**
	 * Chosen in openCamera; configureTransform returns early while it is still null.
	 */
	private Size previewSize = null;
	/**
	 * Degrees from SENSOR_ORIENTATION, 0 when the device reports none; read by getJpegOrientation.
	 */
	private int sensorOrientation = 0;
	/**
	 * Decides whether applyAutoFlash sets auto-flash exposure on a request.
	 */
	private boolean flashSupported = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// プレビューを画面に配置する
		textureView = new AutoFitTextureView(this, this);
		((ViewGroup) findViewById(R.id.FrameLayoutPreview)).addView(textureView);
		// A fixed file name, so each capture targets the same file.
		photoFile = new File(getFilesDirPath(), "photo.jpg");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The texture is destroyed when the view moves to the new layout, so the camera is closed
		// here and opened again from onSurfaceTextureAvailable.
		closeCamera();
		// closeCamera runs before super so the device is shut before the view it draws into is
		// moved.
		super.onConfigurationChanged(newConfig);
		((ViewGroup) textureView.getParent()).removeView(textureView);
		((ViewGroup) findViewById(R.id.FrameLayoutPreview)).addView(textureView);
	}

	@Override
	protected void onResumeHook() {
		// The thread starts before any open, because openCamera hands backgroundHandler to the
		// reader listener and the device callback.
		startBackgroundThread();
		if (textureView.isAvailable()) {
			openCamera(textureView.getWidth(), textureView.getHeight());
		} else {
			// Until the texture exists, SurfaceTextureCallback receives the surface events, which
			// is where the camera opens in that case.
			textureView.setSurfaceTextureListener(new SurfaceTextureCallback(this));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closing the camera first means no new frames reach the reader while the thread drains.
		closeCamera();
		// An image already queued is written before the thread ends and the reader is closed.
		stopBackgroundThread();
		if (imageReader != null) {
			imageReader.close();
			imageReader = null;
		}
	}

	private void startBackgroundThread() {
		backgroundThread = new HandlerThread("CameraBackground");
		backgroundThread.start();
		backgroundHandler = new Handler(backgroundThread.getLooper());
	}

	private void stopBackgroundThread() {
		// Covers a pause that comes with no thread started.
		if (backgroundThread == null) return;
		// quitSafely lets messages already posted run before the looper stops, and join waits for
		// that to finish.
		backgroundThread.quitSafely();
		try {
			backgroundThread.join();
			backgroundThread = null;
			backgroundHandler = null;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 設定のカメラを開く
	 */
	void openCamera(int width, int height) {
		CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
		try {
			// 設定で選択された向きのカメラを探す（見つからなければ先頭）
			int facing = (settings.camType == R.id.RadioButtonUseOutCam)
					? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT;
			String[] cameraIds = manager.getCameraIdList();
			// Fallback when no camera has the wanted facing; an empty id list throws here and ends
			// in the catch below, which reports the failure.
			String cameraId = cameraIds[0];
			for (String id : cameraIds) {
				Integer lensFacing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
				if (lensFacing != null && lensFacing == facing) {
					cameraId = id;
					break;
				}
			}
			CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
			StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

			// 最大サイズのJPEGで撮影する
			Size largest = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)), new SizeAreaComparator(null));
			if (imageReader == null) {
				// At most two JPEG images can be held from this reader at once.
				imageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 2);
				imageReader.setOnImageAvailableListener(new ImageAvailableListener(this), backgroundHandler);
			}
			Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
			sensorOrientation = (orientation == null) ? 0 : orientation;
			Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
			flashSupported = (available != null) && available;

			// プレビューは撮影と同じ縦横比で 1920x1080 に収まる最大のサイズ（なければ先頭）
			Size[] choices = map.getOutputSizes(SurfaceTexture.class);
			previewSize = null;
			for (Size option : choices) {
				// Cross-multiplying compares ratios exactly: with a largest JPEG of 4000x3000,
				// 1440x1080 passes (1440*3000 = 1080*4000 = 4,320,000) while 1920x1080 fails
				// (5,760,000 against 4,320,000).
				if (option.getWidth() * largest.getHeight() == option.getHeight() * largest.getWidth()
						&& option.getWidth() <= 1920 && option.getHeight() <= 1080
						&& (previewSize == null || new SizeAreaComparator(null).compare(option, previewSize) > 0)) {
					previewSize = option;
				}
			}
			// When no size has the same ratio within 1920x1080, the first size the device lists is
			// used.
			if (previewSize == null) previewSize = choices[0];
			// 縦画面ではビューの縦横比を入れ替える
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
			} else {
				textureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
			}
			// Applied now with the view's current size; the transform needs previewSize, which has
			// just been set.
			configureTransform();

			// If the lock is not free within 2.5 seconds the exception is caught below and
			// reported through uiHandler like any other open failure.
			if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
				throw new RuntimeException("Time out waiting to lock camera opening.");
			}
			try {
				manager.openCamera(cameraId, new CameraDeviceCallback(this), backgroundHandler);
			} catch (CameraAccessException | RuntimeException e) {
				// No callback will come to release the lock.
				cameraOpenCloseLock.release();
				throw e;
			}
		} catch (Exception e) {
			// カメラを開けなかったことを通知する
			e.printStackTrace();
			uiHandler.sendEmptyMessage(0);
		}
	}

	private void closeCamera() {
		try {
			// Blocks while openCamera holds the lock, so closing does not overlap an open still in
			// progress.
			cameraOpenCloseLock.acquire();
			if (captureSession != null) {
				// The session is closed before the device it belongs to.
				captureSession.close();
				captureSession = null;
			}
			if (cameraDevice != null) {
				cameraDevice.close();
				cameraDevice = null;
			}
		} catch (InterruptedException e) {
			throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
		} finally {
			cameraOpenCloseLock.release();
		}
	}

	/**
	 * プレビューを画面の回転とビューの大きさに合わせる
	 */
	void configureTransform() {
		// Called before a preview size is chosen or while no view exists, this does nothing.
		if (textureView == null || previewSize == null) return;
		int viewWidth = textureView.getWidth();
		int viewHeight = textureView.getHeight();
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		Matrix matrix = new Matrix();
		RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
		// The buffer rectangle takes the preview size with width and height swapped against the
		// view.
		RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
		float centerX = viewRect.centerX();
		float centerY = viewRect.centerY();
		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
			matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
			// The larger factor makes the preview fill the view: view 1920x1080 with preview
			// 1440x1080 gives max(1080/1080, 1920/1440) = 1.333.
			float scale = Math.max((float) viewHeight / previewSize.getHeight(), (float) viewWidth / previewSize.getWidth());
			matrix.postScale(scale, scale, centerX, centerY);
			// Using the ROTATION constants 1 and 3, ROTATION_90 gives 90*(1-2) = -90 degrees and
			// ROTATION_270 gives 90*(3-2) = 90.
			matrix.postRotate(90 * (rotation - 2), centerX, centerY);
		} else if (rotation == Surface.ROTATION_180) {
			matrix.postRotate(180, centerX, centerY);
		}
		textureView.setTransform(matrix);
	}

	/**
	 * プレビューのセッションを作る
	 */
	void createCameraPreviewSession() {
		try {
			SurfaceTexture texture = textureView.getSurfaceTexture();
			// The buffer size matches previewSize, the size configureTransform scales against.
			texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
			Surface surface = new Surface(texture);
			previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
			previewRequestBuilder.addTarget(surface);
			// Both the preview surface and the reader surface join the session, so a still can
			// target the reader without a new session.
			cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()),
					new CaptureSessionStateCallback(this), backgroundHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 撮影する（フォーカスをロックする）
	 */
	@Override
	void onCalculated() {
		if (captureSession == null) return;
		try {
			previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
			// The state is set before the request is submitted so the callback on the background
			// thread already sees step 1.
			captureState = 1;
			captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 露出を合わせるプリキャプチャを始める
	 */
	void runPrecaptureSequence() {
		try {
			previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
			// Step 2 is set before submitting for the same reason as in onCalculated.
			captureState = 2;
			captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 静止画を撮影する
	 * JPEG_ORIENTATION is left unset: ImageSaver turns the pixels by getJpegOrientation itself.
	 */
	void captureStillPicture() {
		// A camera closed while the sequence was running ends the capture here.
		if (cameraDevice == null) return;
		try {
			CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
			captureBuilder.addTarget(imageReader.getSurface());
			captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
			applyAutoFlash(captureBuilder);
			// Preview repeats are stopped and pending captures dropped so the still is not queued
			// behind preview frames.
			captureSession.stopRepeating();
			captureSession.abortCaptures();
			captureSession.capture(captureBuilder.build(), new CaptureCompleteCallback(this), backgroundHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * フォーカスのロックを解除してプレビューに戻る
	 */
	void unlockFocus() {
		try {
			previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
			applyAutoFlash(previewRequestBuilder);
			captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
			// The state returns to 0 before the repeating preview restarts, so the callback treats
			// the new frames as preview.
			captureState = 0;
			captureSession.setRepeatingRequest(previewRequest, captureCallback, backgroundHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	void applyAutoFlash(CaptureRequest.Builder requestBuilder) {
		// Without a flash the AE mode stays as the request template set it.
		if (flashSupported) {
			requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
		}
	}

	/**
	 * Degrees that turn the sensor's JPEG upright for the display rotation: (sensor - display +
	 * 360) % 360. ImageSaver adds 180 for the in-camera where needed.
	 */
	static int getJpegOrientation(SnapPhotoCamera2Activity activity, int rotation) {
		int degrees = 0;
		switch (rotation) {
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
		// Adding 360 keeps the result in 0 to 359: sensor 270 at ROTATION_90 gives
		// (270-90+360)%360 = 180, sensor 90 at ROTATION_270 gives (90-270+360)%360 = 180.
		return (activity.sensorOrientation - degrees + 360) % 360;
	}
}
