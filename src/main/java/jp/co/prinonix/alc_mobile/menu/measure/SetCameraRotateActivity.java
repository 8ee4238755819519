/*
 * Lets the user set in-camera rotation to automatic, yes or no with a radio group and saves it as
 * "auto", "y" or "n" when the on-screen back button is pressed. The stored value is preselected on
 * creation. A released back key finishes through dispatchKeyEvent without saving.
 */
package jp.co.prinonix.alc_mobile.menu.measure;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;

public class SetCameraRotateActivity extends BaseActivity
        implements View.OnClickListener {
    private static final String TAG = SetCameraRotateActivity.class.getSimpleName();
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
                // The checked id maps RadioButtonComAuto to "auto" and RadioButtonComYes to "y",
                // and anything else, including no selection, is stored as "n".
                settings.incamRotate = radioGroup.getCheckedRadioButtonId() == R.id.RadioButtonComAuto ? "auto" : radioGroup.getCheckedRadioButtonId() == R.id.RadioButtonComYes ? "y" : "n";
                saveAllSettings();
                finish();
                break;
        }
    }

    public void onCreate(Bundle bundle) {
        logTag = TAG;
        super.onCreate(bundle);
        setContentView(R.layout.set_incam_rotate_layout);
        currentId = R.string.title_set_incam_rotate;
        setButtonClickListener(R.id.ButtonBack, this);
        radioGroup = (RadioGroup)findViewById(R.id.RadioGroupSend);

        // Any stored value other than "auto" or "y" preselects no, matching how the camera menu
        // shows it.
        if (settings.incamRotate.equals("auto")) {
            radioGroup.check(R.id.RadioButtonComAuto);
        } else if (settings.incamRotate.equals("y")) {
            radioGroup.check(R.id.RadioButtonComYes);
        } else {
            radioGroup.check(R.id.RadioButtonComNo);
        }
    }
}
