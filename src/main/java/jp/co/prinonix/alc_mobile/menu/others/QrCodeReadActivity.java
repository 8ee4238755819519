/*
 * Reads a set of QR code pages with the legacy Camera API and joins their data in page order.
 * onResume opens the camera; if the preview surface already exists, it configures and starts the
 * preview, otherwise it registers PreviewSurfaceCallback and waits for the surface. startPreview
 * asks for one frame at a time, which PreviewFrameDecoder decodes, and the text goes to
 * checkQrCode. checkQrCode appends each accepted page body to mReadData, and every outcome except
 * an accepted non-final page or a repeated page ends in a numbered dialog. mUiHandler holds the
 * 30-second timeout, while mCameraHandler holds the numbered messages that ScanResultHandler
 * handles; onPause clears both handlers and releases the camera.
 */
package jp.co.prinonix.alc_mobile.menu.others;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.camera.CameraConfigurationUtils;

import java.io.IOException;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.message.AppLog;
import jp.co.prinonix.alc_mobile.message.AppEntry;
import jp.co.prinonix.alc_mobile.message.LocaleUtils;
import jp.co.prinonix.alc_mobile.message.QrDataCodec;

/**
 * Activity to read ALC app QR code
 */
public class QrCodeReadActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = QrCodeReadActivity.class.getSimpleName();

    /**
     * Flag to notify surfaceView creation
     */
    boolean mHasSurface = false;
    /**
     * Flag to notify running autoFocus
     */
    boolean mAutoFocusing = false;

    /**
     * Identifier of the QR code set being read
     */
    private String mLastQrCode = null;
    /**
     * Number of read pages
     */
    private int mReadCount = 0;
    /**
     * Total number of pages
     */
    private int mTotalPages = 0;

    /**
     * Holds the version of the final page, taken in checkQrCode just before the success dialog (id
     * 0) is shown; it stays 0 until then.
     */
    int mResultValue = 0;

    /**
     * Read data
     */
    StringBuilder mReadData = new StringBuilder();

    /**
     * Root view
     */
    View mRootView;

    /**
     * SurfaceView instance
     */
    SurfaceView mCameraSurfaceView;

    /**
     * Camera preview view to be cropped
     */
    View mCameraPreviewBase;
    /**
     * Camera instance
     */
    Camera mCamera;
    /**
     * Surface callback object
     */
    private SurfaceHolder.Callback mSurfaceCallback = new PreviewSurfaceCallback(this);

    /**
     * Layout listener object
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new LayoutSizeListener(this);

    /**
     * Screen size
     */
    Point mScreenSize;

    /**
     * Preview image frame display size
     */
    Point mPreviewSize;
    /**
     * UI handler
     */
    Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Camera Handler
     */
    Handler mCameraHandler = new ScanResultHandler(this, Looper.getMainLooper());

    /**
     * Timeout runnable
     */
    final Runnable TIMEOUT_RUNNABLE = new ShowErrorDialogTask(this);

    /**
     * Dialog instance
     */
    Dialog mDialog;

    /**
     * Sizes the parts around the target frame so that a square target stays in the middle
     *
     * @param activity activity instance
     * @param width    layout width
     * @param height   layout height
     */
    static void initLayout(QrCodeReadActivity activity, int width, int height) {
        // The target is a square whose side is the shorter layout dimension minus the margin on
        // both sides, and the four parts fill the rest. For example, width 1080, height 1920 and
        // margin 40 give targetSize 1000, horizontalMargin 40 and verticalMargin 460.
        int targetMargin = activity.getResources().getDimensionPixelSize(R.dimen.preview_target_margin);
        View topPart = activity.findViewById(R.id.ViewCameraTopPart);
        View bottomPart = activity.findViewById(R.id.ViewCameraBottomPart);
        View leftPart = activity.findViewById(R.id.ViewCameraLeftPart);
        View rightPart = activity.findViewById(R.id.ViewCameraRightPart);
        int doubleMargin = targetMargin * 2;
        int targetSize;
        if (width > height) {
            targetSize = height - doubleMargin;
        } else {
            targetSize = width - doubleMargin;
        }
        int horizontalMargin = (width - targetSize) / 2;
        int verticalMargin = (height - targetSize) / 2;
        AppLog.logDebug(TAG, "initLayout: horizontalMargin=" + horizontalMargin + ", verticalMargin=" + verticalMargin);
        // Changing LayoutParams fields in place does not start a new layout pass by itself, so a
        // task is posted to the top part's queue to run once the current pass has finished.
        topPart.getLayoutParams().height = verticalMargin;
        bottomPart.getLayoutParams().height = verticalMargin;
        leftPart.getLayoutParams().width = horizontalMargin;
        rightPart.getLayoutParams().width = horizontalMargin;
        topPart.post(new RequestLayoutTask(activity, topPart));
    }

    /**
     * Request one preview frame for QR code decoding
     *
     * @param activity activity instance
     */
    static void startPreview(QrCodeReadActivity activity) {
        // Locks on the activity, the same monitor that the synchronized autoFocusAgainLater uses.
        // The null check matters because onPause sets mCamera to null. A one-shot callback
        // delivers only the next frame, so each further decode attempt needs another call here.
        synchronized (activity) {
            AppLog.logDebug(TAG, "startPreview");
            if (activity.mCamera != null) {
                activity.mCamera.setOneShotPreviewCallback(new PreviewFrameDecoder(activity));
            }
        }
    }

    /**
     * Check a read QR code and store its data
     *
     * @param activity activity instance
     * @param text     read QR code text
     */
    static void checkQrCode(QrCodeReadActivity activity, String text) {
        AppLog.logDebug(TAG, "checkQrCode: start");
        // Cancels the pending 30-second timeout and any other queued UI work; nothing in this
        // method sets the timeout again.
        activity.mUiHandler.removeCallbacksAndMessages(null);
        AppEntry qrCodeData = QrDataCodec.parseQrCodeData(text);
        // Dialog ids used here: 2 for text that cannot be parsed, 1 for a locale mismatch, 3 for a
        // page from another set, 4 for a page out of order, and 0 for success.
        if (qrCodeData == null) {
            activity.showDialog(2);
        } else if (!qrCodeData.matchesLocale()) {
            activity.showDialog(1);
        } else {
            int errorId;
            if (qrCodeData.matchesTag(activity.mLastQrCode)) {
                // A rescan of the page that was just accepted is ignored: no state changes, and
                // message 2 is sent exactly as after a new page.
                if (qrCodeData.getPageNumber() == activity.mReadCount) {
                    AppLog.logDebug(TAG, "checkQrCode: This page has already been read");
                    activity.mCameraHandler.sendEmptyMessage(2);
                    return;
                }
                int pageNumber = qrCodeData.getPageNumber();
                int nextPage = activity.mReadCount + 1;
                // Only the page directly after the last accepted one is taken. With mReadCount 2,
                // page 3 raises the count to 3 and appends its body, while page 5 falls through to
                // error 4.
                if (pageNumber == nextPage) {
                    activity.mReadCount = nextPage;
                    activity.mLastQrCode = qrCodeData.getTag();
                    activity.mReadData.append(qrCodeData.getBody());
                    // On the final page, mTotalPages and the label are not updated; the version is
                    // stored and the success dialog takes over.
                    if (qrCodeData.isLastPage()) {
                        activity.mResultValue = qrCodeData.getVersion();
                        activity.showDialog(0);
                        AppLog.logDebug(TAG, "checkQrCode: success");
                        return;
                    }
                    // The label shows the next expected page out of the total. For example, after
                    // page 1 of 3 it shows 2 and 3; a set with fewer than 2 pages uses the
                    // single-page string instead.
                    activity.mTotalPages = qrCodeData.getPageCount();
                    ((TextView) activity.findViewById(R.id.TextViewReadNumber))
                            .setText(activity.mTotalPages < 2 ? activity.getString(R.string.qr_read_number_1)
                            : activity.getString(R.string.qr_read_number, Integer.valueOf(activity.mReadCount + 1),
                            Integer.valueOf(activity.mTotalPages)));
                    Toast.makeText(activity, activity.getString(R.string.toast_msg_qr_read_next), Toast.LENGTH_SHORT).show();
                    activity.mCameraHandler.sendEmptyMessage(2);
                    return;
                }
                // Page out of order
                errorId = 4;
            } else {
                // QR code of another set
                errorId = 3;
            }
            activity.showDialog(errorId);
        }
    }

    /**
     * Select the preview size best matching the given size
     *
     * @param activity activity instance
     * @param width    surface width
     * @param height   surface height
     */
    static void setPreviewSize(QrCodeReadActivity activity, int width, int height) {
        AppLog.logDebug(TAG, "setPreviewSize: width=" + width + ", height=" + height);
        Camera camera = activity.mCamera;
        if (camera != null) {
            // Width and height are passed to the size search in swapped order, so a 1080x1920
            // surface is matched as 1920x1080. If the camera is null, mPreviewSize keeps its
            // earlier value.
            activity.mPreviewSize = CameraConfigurationUtils.findBestPreviewSizeValue(camera.getParameters(), new Point(height, width));
        }
        AppLog.logDebug(TAG, "setPreviewSize: mPreviewSize=" + activity.mPreviewSize);
    }

    /**
     * on create event
     *
     * @param savedInstanceState saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set layout file
        setContentView(R.layout.qr_code_read_layout);

        mRootView = findViewById(R.id.ViewRoot);
        mCameraPreviewBase = findViewById(R.id.LayoutCameraPreviewBase);

        currentId = R.string.title_qr_code_read;

        // Register screen event listeners
        setButtonClickListener(R.id.ButtonBack, this);
        setButtonClickListener(R.id.ButtonChangeDivides, this);

        // Register layout listener
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // RESULT_CANCELED makes QrCodeSelectActivity request the permissions again in its
        // onActivityResult. Any open dialog is dismissed before the activity finishes.
        if (isPermissionDenied(Manifest.permission.CAMERA) || !LocaleUtils.isJapanese()) {
            // Finish activity if camera permission is missing or the locale does not match
            setResult(RESULT_CANCELED);

            // Dismiss dialog if not already dismissed
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            finish();
            return;
        }

        // Camera.open() opens the first back-facing camera.
        mCamera = Camera.open();
        // Camera.open returns null on a device without a back-facing camera
        if (mCamera == null) {
            finish();
            return;
        }
        // This logger is in effect only for the setup steps below; the detail logger set at the
        // end of this method replaces it.
        mCamera.setErrorCallback(new CameraErrorLogger(this));

        // mHasSurface is false on the first resume, so the surface path runs first. This branch
        // requires mPreviewSize to be non-null, which means setPreviewSize must already have run.
        if (mHasSurface) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewSize(mPreviewSize.x, mPreviewSize.y);
            parameters.setZoom(10);
            mCamera.setParameters(parameters);

            try {
                SurfaceHolder surfaceHolder = mCameraSurfaceView.getHolder();
                setCameraDisplayOrientation(mCamera);
                mCamera.setPreviewDisplay(surfaceHolder);

                // The preview starts only when no dialog is showing, so resuming behind a result
                // or error dialog keeps the camera idle. Message 1 follows after 1 second.
                if (mDialog == null || !mDialog.isShowing()) {
                    mCamera.startPreview();
                    startAutoFocus();
                    mCameraHandler.sendEmptyMessageDelayed(1, 1000);
                }
            } catch (IOException e) {
                AppLog.logException(TAG, e.getMessage(), e);
            }
        } else {
            // The surface does not exist yet, so starting the preview is left to the surface
            // callback registered here.
            AppLog.logDebug(TAG, "initCamera");
            mCameraSurfaceView = (SurfaceView) findViewById(R.id.SurfaceViewCamera);
            SurfaceHolder surfaceHolder = mCameraSurfaceView.getHolder();
            surfaceHolder.setKeepScreenOn(true);
            surfaceHolder.addCallback(mSurfaceCallback);
            setCameraDisplayOrientation(mCamera);
        }
        mCamera.setErrorCallback(new CameraErrorDetailLogger(this));

        // Arms the scan timeout (30 * 1000 ms = 30 s), which runs ShowErrorDialogTask, but only
        // while no dialog is up.
        if (mDialog == null || !mDialog.isShowing()) {
            mUiHandler.postDelayed(TIMEOUT_RUNNABLE, 30 * 1000);
        }
    }

    /**
     * Retry autoFocus later (if not yet called)
     */
    final synchronized void autoFocusAgainLater() {
        // The hasMessages check keeps retries from piling up: only one message 3 can be pending at
        // a time, and it is delivered 2 seconds later.
        if (!mCameraHandler.hasMessages(3)) {
            AppLog.logDebug(TAG, "autoFocusAgainLater");
            mCameraHandler.sendEmptyMessageDelayed(3, 2000);
        }
    }

    /**
     * setting camera display orientation
     *
     * @param camera Camera instance
     */
    private void setCameraDisplayOrientation(Camera camera) {
        // Every back-facing camera found sets the display orientation on the given camera. The
        // +360 keeps the result non-negative before the modulo. For example, sensor orientation 90
        // gives 90 at ROTATION_0, 0 at ROTATION_90 and 180 at ROTATION_270.
        int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            android.hardware.Camera.getCameraInfo(i, info);
            if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
                int rotation = getWindowManager().getDefaultDisplay().getRotation();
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

                AppLog.logDebug(TAG, "setCameraDisplayOrientation: rotation:" + rotation);
                int result = (info.orientation - degrees + 360) % 360;
                AppLog.logDebug(TAG, "setCameraDisplayOrientation: orientation:" + info.orientation);
                AppLog.logDebug(TAG, "setCameraDisplayOrientation: result:" + result);
                camera.setDisplayOrientation(result);
            }
        }
    }

    /**
     * Calling autoFocus
     */
    final void startAutoFocus() {
        AppLog.logDebug(TAG, "startAutoFocus: mAutoFocusing=" + mAutoFocusing);

        // mAutoFocusing prevents overlapping autoFocus calls. Message 4 is removed and then posted
        // again, so only one is pending, 2 seconds after the latest focus request.
        if (mCamera != null && !mAutoFocusing) {
            try {
                AppLog.logVerbose(TAG, "startAutoFocus");
                mCamera.autoFocus(new AutoFocusCallbackListener(this));
                mAutoFocusing = true;

                mCameraHandler.removeMessages(4);
                mCameraHandler.sendEmptyMessageDelayed(4, 2000);
            } catch (RuntimeException e) {
                AppLog.logWarning(TAG, e.getMessage());
                autoFocusAgainLater();
            }
        }
    }

    /**
     * Stop calling autoFocus
     */
    final void stopAutoFocus() {
        // Clears the flag and the pending message 4 together with the cancel, so the next
        // startAutoFocus is not blocked.
        if (mCamera != null && mAutoFocusing) {
            mCamera.cancelAutoFocus();
            mAutoFocusing = false;
            mCameraHandler.removeMessages(4);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Acts only on ACTION_UP. Both handlers are cleared so the timeout and scan messages
        // cannot fire behind the discontinue dialog (id 9). Returning true consumes the key, so
        // the default back handling does not finish the activity.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mUiHandler.removeCallbacksAndMessages(null);
            mCameraHandler.removeCallbacksAndMessages(null);
            showDialog(9);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Handle Back button click event
            case R.id.ButtonBack: {
                // Does the same as the back key: clears pending timeout and scan messages, then
                // asks for confirmation with dialog 9.
                mUiHandler.removeCallbacksAndMessages(null);
                mCameraHandler.removeCallbacksAndMessages(null);
                showDialog(9);
            }
            break;
            default:
                break;
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected Dialog onCreateDialog(int id) {
        // Autofocus and the preview are stopped before the dialog is built, so no frame is decoded
        // while this dialog is up.
        stopAutoFocus();
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        AppLog.logDebug(TAG, "onCreateDialog: stopPreview");

        // The superclass result is what gets returned for ids that none of the cases handle.
        mDialog = super.onCreateDialog(id);

        switch (id) {
            case 0:{
                AppLog.logDebug(TAG,"onCreateDialog: success");
                String msg = getText(R.string.dialog_msg_qr_read_success).toString();
                DialogInterface.OnClickListener yesListener = new SaveReadYesListener(this);
                DialogInterface.OnClickListener noListener = new ReadCompleteNoListener(this);
                int titleId = R.string.dialog_title_qr_read;
                mDialog = createTwoButtonDialog(titleId,msg,R.string.btn_yes,yesListener,
                        R.string.btn_no,noListener);
            }
            break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:{
                AppLog.logDebug(TAG,"onCreateDialog: show error " + id);
                // The dialog id is formatted into the message, so the user sees which error code
                // (1 to 5) occurred.
                String msg = getString(R.string.dialog_msg_qr_read_err, id);
                DialogInterface.OnClickListener errListener = new FinishReadListener(this);
                mDialog = createPositiveDialog(R.string.dialog_title_qr_read_err,msg,R.string.btn_ok,errListener);
            }
            break;
            case 8: {
                AppLog.logDebug(TAG, "onCreateDialog: timeout");
                String msg = getText(R.string.dialog_msg_qr_read_timeout).toString();
                DialogInterface.OnClickListener timeoutListener = new CloseReadListener(this);
                mDialog = createPositiveDialog(R.string.dialog_title_qr_read_err, msg, R.string.btn_ok, timeoutListener);
            }
            break;
            case 9: {
                AppLog.logDebug(TAG, "onCreateDialog: discontinue");
                String msg = getText(R.string.dialog_msg_qr_read_discontinue).toString();
                DialogInterface.OnClickListener discontinueYesListener = new DiscontinueReadYesListener(this);
                DialogInterface.OnClickListener discontinueNoListener = new ResumeScanListener(this);

                mDialog = createTwoButtonDialog(R.string.dialog_title_qr_read_discontinue,
                        msg,
                        R.string.btn_yes,
                        discontinueYesListener,
                        R.string.btn_no,
                        discontinueNoListener);
            }
            break;

            default: {
                break;
            }
        }
        return mDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeOnGlobalLayoutListener exists only from API 16; older releases use the earlier
        // removeGlobalOnLayoutListener name.
        if(Build.VERSION.SDK_INT >= 16) {
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        } else {
            mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
        }
        mScreenSize = null;
        mPreviewSize = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both handlers are cleared before the camera is released, so no queued focus or scan
        // message runs against a released camera. Setting mCamera to null then makes the guards in
        // startPreview and startAutoFocus skip their work.
        mCameraHandler.removeCallbacksAndMessages(null);
        mUiHandler.removeCallbacksAndMessages(null);

        if (mCamera != null) {
            stopAutoFocus();
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // The surface callback is removed only when the surface was never created; when it exists,
        // the callback stays registered.
        if (!mHasSurface && mCameraSurfaceView != null) {
            SurfaceHolder surfaceHolder = mCameraSurfaceView.getHolder();
            surfaceHolder.removeCallback(mSurfaceCallback);
        }
    }
}
