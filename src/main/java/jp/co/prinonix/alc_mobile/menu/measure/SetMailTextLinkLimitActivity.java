/*
 * Screen for settings.mailTextLinkInfo, which takes "show" or "hide". onCreate checks the matching
 * button, and any other stored value leaves the group unchecked. The on-screen back button writes
 * the checked choice and saves, while hardware Back finishes without saving.
 */
package jp.co.prinonix.alc_mobile.menu.measure;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;

/*
 *本文リンク設定用のActivity
 */
public class SetMailTextLinkLimitActivity extends BaseActivity implements
		View.OnClickListener {

	// ログ用Tag文字列
	private static final String TAG = SetMailTextLinkLimitActivity.class
			.getSimpleName();

	/**
	 * Group holding the show and hide buttons for settings.mailTextLinkInfo.
	 */
	private RadioGroup radioGroup = null;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only Back at key release is consumed; everything else goes on to the base class.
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

			// If neither button is checked, mailTextLinkInfo keeps its old value but is still saved.
			if (radioGroup.getCheckedRadioButtonId() == R.id.RadioButtonMailTextShow) {
				settings.mailTextLinkInfo = "show";
			} else if (radioGroup.getCheckedRadioButtonId() == R.id.RadioButtonMailTextHide) {
				settings.mailTextLinkInfo = "hide";
			}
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
		setContentView(R.layout.set_mail_text_link_setting_layout);
		// 画面のIDをセット
		super.currentId = R.string.title_set_link_text;

		// 「戻る」ボタンタップの設定
		setButtonClickListener(R.id.ButtonBack, this);

		// 選択用ラジオボタン。
		radioGroup = (RadioGroup) this.findViewById(R.id.RadioGroupSend);
		// An unknown or empty value leaves both buttons unchecked, and equals throws if the field
		// is null.
		if (settings.mailTextLinkInfo.equals("show")) {
			radioGroup.check(R.id.RadioButtonMailTextShow);
		} else if (settings.mailTextLinkInfo.equals("hide")) {
			radioGroup.check(R.id.RadioButtonMailTextHide);
		}
	}
}
