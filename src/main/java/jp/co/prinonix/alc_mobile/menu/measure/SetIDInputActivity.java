/*
 * Two-choice screen for settings.idInput, stored as "y" or "n". onCreate checks Yes only when the
 * stored value is exactly "y". The on-screen back button writes the checked choice and saves
 * before finishing, while hardware Back finishes without saving.
 */
package jp.co.prinonix.alc_mobile.menu.measure;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;

/**
 * ID入力の設定。 ・利用しない/利用するの２択のradio button
 */
public class SetIDInputActivity extends BaseActivity implements View.OnClickListener {

	/** ログ用Tag文字列 */
	private static final String TAG = SetIDInputActivity.class.getSimpleName();

	/** 選択用ラジオグループ。 */
	private RadioGroup radioGroup = null;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getAction()) {
		case KeyEvent.ACTION_UP:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Eventを消費した事になる。
				this.finish();
				return true;
			}
		}
		// 他のハンドラーが受け取るようにする。
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonBack:
			// Anything but the Yes button, including no button checked, stores "n".
			if (radioGroup.getCheckedRadioButtonId() == R.id.RadioButtonComYes) {
				settings.idInput = "y";
			} else {
				settings.idInput = "n";
			}
			this.saveAllSettings();
			this.finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// このActivityのログ用Tag文字列を設定する。
		logTag = TAG;
		super.onCreate(savedInstanceState);

		// レイアウトの設定
		setContentView(R.layout.set_id_input_layout);
		// 画面のIDをセット
		super.currentId = R.string.title_set_id_input;

		// 「戻る」ボタンタップの設定
		setButtonClickListener(R.id.ButtonBack, this);

		// 選択用ラジオボタン。
		radioGroup = (RadioGroup) this.findViewById(R.id.RadioGroupSend);
		// The compare is case-sensitive: "Y" or any other value shows No, and keeping No and
		// saving through ButtonBack rewrites it as "n".
		if (settings.idInput.equals("y")) {
			radioGroup.check(R.id.RadioButtonComYes);
		} else {
			radioGroup.check(R.id.RadioButtonComNo);
		}
	}
}
