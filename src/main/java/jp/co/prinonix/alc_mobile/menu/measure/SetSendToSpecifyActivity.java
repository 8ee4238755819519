/*
 * Yes/no screen for settings.comSpecify, an int. onCreate sets the group from isSelAddressMode().
 * The on-screen back button stores one of two numbers according to the checked button and saves,
 * while hardware Back finishes without saving.
 */
package jp.co.prinonix.alc_mobile.menu.measure;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;

/**
 * 送信先指定設定画面
 */
public class SetSendToSpecifyActivity extends BaseActivity implements View.OnClickListener {

	// ログ用Tag文字列
	private static final String TAG = SetSendToSpecifyActivity.class.getSimpleName();

	/**
	 * Yes/No group for settings.comSpecify.
	 */
	private RadioGroup radioGroup = null;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only Back at key release is consumed; other keys go on to the base class.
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
			// Yes stores R.id.input_forced. No, or no button checked, stores the fixed number on
			// the else branch.
			if (radioGroup.getCheckedRadioButtonId() == R.id.RadioButtonComYes) {
				settings.comSpecify = R.id.input_forced;
			} else {
				settings.comSpecify = 2131165250;
			}
			// saveAllSettings follows the assignment, so the new comSpecify is written before
			// finish.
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
		setContentView(R.layout.set_com_specify_layout);
		// 画面のIDをセット
		super.currentId = R.string.title_set_com_specify;

		// 「戻る」ボタンタップの設定
		setButtonClickListener(R.id.ButtonBack, this);

		// 選択用ラジオボタン。
		radioGroup = (RadioGroup) this.findViewById(R.id.RadioGroupSend);
		// The initial state comes from isSelAddressMode() rather than reading comSpecify here,
		// so the constants written in onClick must stay consistent with it.
		if (isSelAddressMode()) {
			radioGroup.check(R.id.RadioButtonComYes);
		} else {
			radioGroup.check(R.id.RadioButtonComNo);
		}
	}
}
