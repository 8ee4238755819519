/*
 * Lets the user pick yes or no for settings.cameraTextDisp with a radio group. onCreate checks the
 * button that matches the stored value. Only a tap on ButtonBack writes "y" or "n" back and saves,
 * while the hardware Back key closes the screen without saving. Any stored value other than "y" is
 * shown as No, and a later save through ButtonBack stores it as "n".
 */
package jp.co.prinonix.alc_mobile.menu.measure;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;

public class SetCameraTextDispActivity extends BaseActivity implements View.OnClickListener {

	// ログ用Tag文字列
	private static final String TAG = SetCameraTextDispActivity.class
			.getSimpleName();

	private RadioGroup radioGroup = null;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is acted on only at key release; its press and every other key fall through to the
		// base class.
		switch (event.getAction()) {
		case KeyEvent.ACTION_UP:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				this.finish();
				return true;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonBack: {
			if (radioGroup.getCheckedRadioButtonId() == R.id.RadioButtonComYes) {
				settings.cameraTextDisp = "y";
			} else {
				settings.cameraTextDisp = "n";
			}
			this.saveAllSettings();
			this.finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logTag = TAG;
		// logTag is set before super.onCreate, so it is already in place when the base onCreate
		// runs.
		super.onCreate(savedInstanceState);

		// レイアウトの設定
		setContentView(R.layout.set_camera_text_disp_layout);
		super.currentId = R.string.title_set_camera_text_disp;

		// 「戻る」ボタンタップの設定。
		setButtonClickListener(R.id.ButtonBack, this);

		radioGroup = (RadioGroup) this.findViewById(R.id.RadioGroupSend);
		if (settings.cameraTextDisp.equals("y")) {
			radioGroup.check(R.id.RadioButtonComYes);
		} else {
			radioGroup.check(R.id.RadioButtonComNo);
		}
	}
}
