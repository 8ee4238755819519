/*
 * A TextureView that can be given a width:height ratio and then shrinks one of its measured
 * dimensions so the view keeps that ratio inside the space its parent offers. Until a ratio is
 * set, it takes the full offered size. setAspectRatio stores the ratio and requests a new layout,
 * which runs onMeasure again with it. onLayout only logs the final bounds.
 */
package jp.co.prinonix.alc_mobile;

import android.content.Context;
import android.view.TextureView;

import jp.co.prinonix.alc_mobile.message.AppLog;

public class AutoFitTextureView extends TextureView
{
    /**
     * When both are zero no ratio is set, and onMeasure uses the parent's sizes unchanged. Only
     * the proportion matters, so 4 and 3 behave like 1600 and 1200.
     */
    private int aspectRatioWidth = 0;
    private int aspectRatioHeight = 0;

    public AutoFitTextureView(SnapPhotoCamera2Activity activity, Context context)
    {
        super(context, null, 0);
    }

    public void setAspectRatio(int width, int height)
    {
        AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "AutoFitTextureView#setAspectRatio");
        AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "width:" + width);
        AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "height:" + height);
        // Zero is accepted here and turns the fitting off again.
        if(width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        this.aspectRatioWidth = width;
        this.aspectRatioHeight = height;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "AutoFitTextureView#onLayout: " +
                "changed=" + changed +
                ", left=" + left +
                ", top=" + top +
                ", right=" + right +
                ", bottom=" + bottom
        );
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        if(aspectRatioWidth == 0 || aspectRatioHeight == 0) {
            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            // size adjust
            if(measuredWidth < measuredHeight * aspectRatioWidth / aspectRatioHeight) {
                measuredHeight = measuredWidth * aspectRatioHeight / aspectRatioWidth;
            } else {
                measuredWidth = measuredHeight * aspectRatioWidth / aspectRatioHeight;
            }
            setMeasuredDimension(measuredWidth, measuredHeight);
            AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "AutoFitTextureView#onMeasure");
            AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "measuredWidth:" + measuredWidth);
            AppLog.logDebug(SnapPhotoCamera2Activity.TAG, "measuredHeight:" + measuredHeight);
        }
    }
}
