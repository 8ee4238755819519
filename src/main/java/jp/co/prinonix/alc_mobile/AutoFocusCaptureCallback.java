/*
 * Drives a still capture from camera preview results, using a state number kept on the activity.
 * State 1 waits for autofocus to lock, 2 waits for the auto-exposure precapture to start, 3 waits
 * for it to end, and 4 marks the still capture as requested. Full and partial results go through
 * the same method, so a state can advance on a partial result. Any other state, 0 and 4 included,
 * falls to the default branch and is ignored.
 */
package jp.co.prinonix.alc_mobile;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import jp.co.prinonix.alc_mobile.message.AppLog;

class AutoFocusCaptureCallback extends CameraCaptureSession.CaptureCallback {
    final SnapPhotoCamera2Activity activity;

    AutoFocusCaptureCallback(SnapPhotoCamera2Activity activity) {
        this.activity = activity;
    }

    /**
     * 撮影状態に応じてオートフォーカス／露出の結果を確認し、撮影を進める
     */
    private void processCaptureResult(CaptureResult result) {
        switch (this.activity.captureState) {
            case 1: {
                // オートフォーカス結果待ちの場合
                Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                AppLog.logVerbose(SnapPhotoCamera2Activity.TAG, "CameraCaptureSession#process: afState=" + afState);
                // A null or INACTIVE focus state counts as no autofocus and drops through to
                // capture at once. A locked state, focused or not, ends the wait. Any other state
                // returns and waits for the next result.
                if (afState != null && afState != CaptureResult.CONTROL_AF_STATE_INACTIVE) {
                    if (afState != CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                            && afState != CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                        return;
                    }
                    // CONTROL_AE_STATE can be null on some devices
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    // When exposure has not converged, the activity starts the precapture sequence
                    // and capture does not happen on this result. A null exposure state counts as
                    // converged.
                    if (aeState != null && aeState != CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                        this.activity.runPrecaptureSequence();
                        return;
                    }
                }
                break;
            }
            case 2: {
                // プリキャプチャ開始待ちの場合
                // CONTROL_AE_STATE can be null on some devices
                Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                // A null state moves on too. Otherwise only PRECAPTURE or FLASH_REQUIRED shows
                // that the sequence has begun. This case always returns and never starts the
                // capture itself.
                if (aeState == null
                        || aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE
                        || aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
                    this.activity.captureState = 3;
                }
                return;
            }
            case 3: {
                // プリキャプチャ終了待ちの場合
                // CONTROL_AE_STATE can be null on some devices
                Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                // The wait ends once exposure has left PRECAPTURE or the state is absent.
                if (aeState != null && aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                    return;
                }
                break;
            }
            default:
                return;
        }
        // 静止画を撮影する
        this.activity.captureState = 4;
        this.activity.captureStillPicture();
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        AppLog.logVerbose(SnapPhotoCamera2Activity.TAG, new StringBuilder("CameraCaptureSession#onCaptureCompleted:mState=")
                .append(this.activity.captureState).toString());
        this.processCaptureResult(result);
    }

    @Override
    public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
        AppLog.logVerbose(SnapPhotoCamera2Activity.TAG, new StringBuilder("CameraCaptureSession#onCaptureProgressed:mState=")
                .append(this.activity.captureState).toString());
        this.processCaptureResult(partialResult);
    }
}
