/*
 * Lets the user pick camera mode 1 or 2 with a radio group and saves it as the string
 * "camera_mode_1" or "camera_mode_2" when the on-screen back button is pressed. The stored mode is
 * preselected, and on API levels below 21 mode 1 is forced and mode 2 disabled. A released back
 * key finishes through dispatchKeyEvent without saving.
 */
package jp.co.prinonix.alc_mobile.menu.measure;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;

public class SetCameraModeActivity extends BaseActivity
        implements View.OnClickListener {
    private static final String TAG = SetCameraModeActivity.class.getSimpleName();
    private RadioGroup radioGroup = null;

    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.dispatchKeyEvent(keyEvent);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ButtonBack:
                // Any selection other than RadioButtonComMode1 is stored as "camera_mode_2".
                settings.camMode = radioGroup.getCheckedRadioButtonId() == R.id.RadioButtonComMode1 ? "camera_mode_1" : "camera_mode_2";
                saveAllSettings();
                finish();
                break;
        }
    }

    public void onCreate(Bundle bundle) {
        logTag = TAG;
        super.onCreate(bundle);
        setContentView(R.layout.set_camera_mode_layout);
        currentId = R.string.title_set_cam_mode;
        setButtonClickListener(R.id.ButtonBack, this);
        radioGroup = (RadioGroup)findViewById(R.id.RadioGroupSend);

        // Any stored value other than "camera_mode_1" preselects mode 2.
        if (settings.camMode.equals("camera_mode_1")) {
            radioGroup.check(R.id.RadioButtonComMode1);
        } else {
            radioGroup.check(R.id.RadioButtonComMode2);
        }

        // Mode 2 needs API level 21 or later
        if (Build.VERSION.SDK_INT < 21) {
            // This runs after the stored mode is applied, so on an older device a stored mode 2 is
            // replaced by mode 1 here and saved as mode 1 when the back button is pressed.
            radioGroup.check(R.id.RadioButtonComMode1);
            findViewById(R.id.RadioButtonComMode2).setEnabled(false);
        }
    }
}
