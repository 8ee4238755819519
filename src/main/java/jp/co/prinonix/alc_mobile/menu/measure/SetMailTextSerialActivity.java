/*
 * Yes/no screen stored in settings.mailTextSerial as "y" or "n". onCreate sets the group from
 * settings.isSerialDisplayEnabled(). The on-screen back button writes the checked choice and
 * saves, while hardware Back finishes with nothing saved.
 */
package jp.co.prinonix.alc_mobile.menu.measure;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;

/**
 * シリアルNo表示選択設定画面
 */
public class SetMailTextSerialActivity extends BaseActivity implements
		View.OnClickListener {

	// ログ用Tag文字列
	private static final String TAG = SetMailTextSerialActivity.class
			.getSimpleName();

	/**
	 * Holds RadioButtonComYes and RadioButtonComNo; it is set in onCreate and read in onClick.
	 */
	private RadioGroup radioGroup = null;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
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
			// No button checked counts as No and stores "n".
			if (radioGroup.getCheckedRadioButtonId() == R.id.RadioButtonComYes) {
				settings.mailTextSerial = "y";
			} else {
				settings.mailTextSerial = "n";
			}
			// The field is assigned before saveAllSettings, so the saved settings include the new
			// choice; finish then closes the screen.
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
		setContentView(R.layout.set_mail_text_serial_layout);
		// 画面のIDをセット
		super.currentId = R.string.title_set_mail_text_serial;

		// 「戻る」ボタンタップの設定
		setButtonClickListener(R.id.ButtonBack, this);

		// 選択用ラジオボタン。
		radioGroup = (RadioGroup) this.findViewById(R.id.RadioGroupSend);
		// The initial state comes from isSerialDisplayEnabled(), not a direct string compare, so it has
		// to agree with the "y" or "n" written in onClick.
		if (settings.isSerialDisplayEnabled()) {
			radioGroup.check(R.id.RadioButtonComYes);
		} else {
			radioGroup.check(R.id.RadioButtonComNo);
		}
	}
}
