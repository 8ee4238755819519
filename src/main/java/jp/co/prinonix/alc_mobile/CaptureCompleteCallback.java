/*
 * Runs when the still capture request completes. It releases the focus lock on the activity,
 * records the JPEG path in the connection info and sets the end flag. It then opens the
 * result-receiving screen and finishes this one.
 */
package jp.co.prinonix.alc_mobile;

import android.content.Intent;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import jp.co.prinonix.alc_mobile.message.AppLog;

class CaptureCompleteCallback extends CameraCaptureSession.CaptureCallback {
    final SnapPhotoCamera2Activity activity;

    CaptureCompleteCallback(SnapPhotoCamera2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        AppLog.logDebug(SnapPhotoCamera2Activity.TAG, this.activity.photoFile.toString());
        this.activity.unlockFocus();
        // The path is the files directory path, the capture time stamp and the JPEG extension
        // string joined as they are, with no separator added here.
        this.activity.getConnectionInfo().photoPath = this.activity.getFilesDirPath() + this.activity.timeStamp + this.activity.getString(R.string.ext_jpeg);
        this.activity.endFlag = true;
        // 結果受信画面へ遷移する
        Intent intent = new Intent(this.activity, ResultRecvActivity.class);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
