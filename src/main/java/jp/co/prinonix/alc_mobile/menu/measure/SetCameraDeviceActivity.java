/*
 * Lets the user choose between the outer and inner camera with a radio group and saves the choice
 * when the on-screen back button is pressed. On a device without an in-camera the outer camera is
 * preselected and the inner option is disabled and greyed. A released back key finishes through
 * dispatchKeyEvent without saving, so only the on-screen back button stores the choice.
 */
package jp.co.prinonix.alc_mobile.menu.measure;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.message.CameraFeatures;

public class SetCameraDeviceActivity extends BaseActivity
        implements View.OnClickListener {
    private static final String TAG = SetCameraDeviceActivity.class.getSimpleName();
    private RadioGroup radioGroup = null;

    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.ButtonBack:
            // The stored value is a radio button id (RadioButtonUseOutCam or RadioButtonUseInCam),
            // not the id of the button on this screen, and any selection other than
            // RadioButtonOutCam is stored as the in-camera.
            settings.camType = 
                    radioGroup.getCheckedRadioButtonId() == R.id.RadioButtonOutCam ? R.id.RadioButtonUseOutCam : R.id.RadioButtonUseInCam;
            saveAllSettings();
            finish();
            break;
        }
    }

    public void onCreate(Bundle bundle) {
        logTag = TAG;
        super.onCreate(bundle);
        setContentView(R.layout.set_camera_device_layout);
        currentId = R.string.title_set_camera_device;
        setButtonClickListener(R.id.ButtonBack, this);
        radioGroup = (RadioGroup)findViewById(R.id.RadioGroupCam);
        boolean inCamSupported = CameraFeatures.hasInCamera();
        // Without an in-camera the outer camera is checked even if in-camera was stored, so
        // pressing the back button then saves the outer camera.
        if (settings.camType == R.id.RadioButtonUseOutCam || !inCamSupported) {
            radioGroup.check(R.id.RadioButtonOutCam);

            if (!inCamSupported) {
                RadioButton radioButton = (RadioButton)findViewById(R.id.RadioButtonInCam);
                radioButton.setEnabled(false);
                // The greyed text colour shows the disabled state alongside setEnabled(false).
                radioButton.setTextColor(ContextCompat.getColor(this, R.color.DKGRAY));
            }
        } else {
            radioGroup.check(R.id.RadioButtonInCam);
        }
    }

    /**
     * This path finishes without writing camType, so the stored value stays as it was.
     */
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.dispatchKeyEvent(keyEvent);
        }
    }
}
