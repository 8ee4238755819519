/*
 * Refits the camera preview whenever the root view's size changes. It stores the new size and lets
 * the activity pick a preview size for it. It then scales the surface view to fit inside the root
 * while keeping the preview's aspect ratio, and redoes the activity's layout from the preview
 * base's size.
 */
package jp.co.prinonix.alc_mobile.menu.others;

import android.graphics.Point;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import jp.co.prinonix.alc_mobile.message.AppLog;

class LayoutSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    LayoutSizeListener(QrCodeReadActivity activity) {
        this.activity = activity;
    }

    final QrCodeReadActivity activity;

    @Override
    // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public void onGlobalLayout() {
        int width = this.activity.mRootView.getWidth();
        int height = this.activity.mRootView.getHeight();

        // Global layout fires often, and the stored size makes repeat calls with an unchanged size
        // do nothing.
        if (this.activity.mScreenSize == null || !this.activity.mScreenSize.equals(width, height)) {
            AppLog.logDebug(QrCodeReadActivity.TAG, "onGlobalLayout: width=" + width + ", height=" + height);

            this.activity.mScreenSize = new Point(width, height);
            QrCodeReadActivity.setPreviewSize(this.activity, width, height);
            // Without a preview size, the surface view keeps its current size.
            if (this.activity.mPreviewSize != null) {
                // The preview is shown rotated, so its y edge is laid out horizontally
                int smallerEdge = this.activity.mPreviewSize.y;
                int greaterEdge = this.activity.mPreviewSize.x;
                // The smaller scale keeps the whole preview inside the root. For example, a
                // 1080x1800 root and a 1280x720 preview give min(1080/720, 1800/1280) = min(1.5,
                // 1.40625) = 1.40625.
                double ratio = Math.min((double) width / (double) smallerEdge, (double) height / (double) greaterEdge);
                AppLog.logDebug(QrCodeReadActivity.TAG, "onGlobalLayout: ratio=" + ratio);
                if (this.activity.mCameraSurfaceView != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.activity.mCameraSurfaceView.getLayoutParams();
                    // With that ratio the view becomes round(720 * 1.40625) = 1013 wide and
                    // round(1280 * 1.40625) = 1800 high.
                    params.width = (int) Math.round((double) smallerEdge * ratio);
                    params.height = (int) Math.round((double) greaterEdge * ratio);
                    AppLog.logDebug(QrCodeReadActivity.TAG, new StringBuilder("onGlobalLayout: params width=").append(params.width).append(", height=").append(params.height).toString());
                    this.activity.mCameraSurfaceView.setLayoutParams(params);
                    QrCodeReadActivity.initLayout(this.activity, this.activity.mCameraPreviewBase.getWidth(), this.activity.mCameraPreviewBase.getHeight());
                }
            }
        }
    }
}
