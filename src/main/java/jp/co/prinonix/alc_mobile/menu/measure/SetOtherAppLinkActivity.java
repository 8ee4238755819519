/*
 * Edits settings.applinkLimit, which holds "on" or "off", through a radio group. onCreate checks
 * the matching button and leaves the group empty for any other value. Only the on-screen back
 * button writes and saves; hardware Back closes the screen and the selection is discarded.
 */
package jp.co.prinonix.alc_mobile.menu.measure;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;

/*
 *他アプリリンク設定画面のActivity
 */
public class SetOtherAppLinkActivity extends BaseActivity implements
		View.OnClickListener {

	// ログ用Tag文字列
	private static final String TAG = SetOtherAppLinkActivity.class
			.getSimpleName();
	/**
	 * Group holding the on and off buttons for settings.applinkLimit.
	 */
	private RadioGroup radioGroup = null;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on release only; its press and all other keys pass to the base class.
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
		case R.id.ButtonBack:
			// With neither button checked, applinkLimit keeps its old value but saveAllSettings
			// still runs.
			if (radioGroup.getCheckedRadioButtonId() == R.id.RadioButtonAppLinkOn) {
				settings.applinkLimit = "on";
			} else if (radioGroup.getCheckedRadioButtonId() == R.id.RadioButtonAppLinkOff) {
				settings.applinkLimit = "off";
			}
			// Saving runs before finish, so the written value is stored by the time the screen
			// closes.
			this.saveAllSettings();
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// このActivityのログ用Tag文字列を設定する。
		logTag = TAG;
		super.onCreate(savedInstanceState);

		// レイアウトの設定
		setContentView(R.layout.set_other_app_link_setting_layout);
		// 画面のIDをセット
		super.currentId = R.string.title_set_other_app_link;

		// 「戻る」ボタンタップの設定
		setButtonClickListener(R.id.ButtonBack, this);

		// 選択用ラジオボタン。
		radioGroup = (RadioGroup) this.findViewById(R.id.RadioGroupSend);
		// A null applinkLimit would throw here, and an unrecognized string leaves both buttons
		// unchecked.
		if (settings.applinkLimit.equals("on")) {
			radioGroup.check(R.id.RadioButtonAppLinkOn);
		} else if (settings.applinkLimit.equals("off")) {
			radioGroup.check(R.id.RadioButtonAppLinkOff);
		}
	}
}
