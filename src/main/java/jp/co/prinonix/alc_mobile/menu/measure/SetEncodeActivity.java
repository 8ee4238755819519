/*
 * Lets the user choose whether to encode, kept in settings.encYN as an int. onCreate checks Do
 * Encode when encYN equals R.id.RadioButtonUsePrivateEnc and Don't Encode for any other value.
 * ButtonBack writes the choice back and saves. The message text follows the screen orientation,
 * both at creation and on later configuration changes.
 */
package jp.co.prinonix.alc_mobile.menu.measure;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;

/**
 * 暗号化のオプション設定画面。
 */
public class SetEncodeActivity extends BaseActivity implements View.OnClickListener {

	/** ログ用Tag文字列 */
	private static final String TAG = SetEncodeActivity.class.getSimpleName();

	/**
	 * 「暗号化するしない」選択用ラジオグループ。
	 */
	private RadioGroup radioGroup = null;

	/**
	 * Hardware Back on key release closes the screen without saving. Only the on-screen back
	 * button writes settings.encYN.
	 */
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
		// Only ButtonBack is handled; any other id leaves the switch with nothing done.
		switch (v.getId()) {
		case R.id.ButtonBack:
			// Do Encode stores R.id.RadioButtonUsePrivateEnc, the value onCreate reads as encoding
			// on. Don't Encode, or no button checked, stores the fixed number on the else branch.
			if (radioGroup.getCheckedRadioButtonId() == R.id.RadioButtonDoEncode) {
				settings.encYN = R.id.RadioButtonUsePrivateEnc;
			} else {
				settings.encYN = 2131165253;
			}
			// The field is assigned before saveAllSettings, so the saved settings hold the new
			// choice before finish closes the screen.
			this.saveAllSettings();
			this.finish();
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 変更後の方向で、メッセージを設定する。
		TextView msg = (TextView) this.findViewById(R.id.TextViewMessage);
		// Portrait picks msg_set_encode; any other orientation, landscape or undefined, picks
		// msg_set_encode_land.
		msg.setText((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) ? R.string.msg_set_encode
				: R.string.msg_set_encode_land);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// このActivityのログ用Tag文字列を設定する。
		logTag = TAG;
		super.onCreate(savedInstanceState);

		// レイアウトの設定
		setContentView(R.layout.set_encode_layout);
		// 画面のIDをセット
		super.currentId = R.string.title_set_encode;

		// 「戻る」ボタンタップの設定
		setButtonClickListener(R.id.ButtonBack, this);

		// 選択用ラジオボタン。
		radioGroup = (RadioGroup) findViewById(R.id.RadioEncode);
		radioGroup
				.check((settings.encYN == R.id.RadioButtonUsePrivateEnc) ? R.id.RadioButtonDoEncode
						: R.id.RadioButtonDontEncode);

		// 初期表示のメッセージも設定する。
		TextView msg = (TextView) this.findViewById(R.id.TextViewMessage);
		// Same orientation rule as onConfigurationChanged, applied to the configuration in effect
		// when the screen is created.
		msg
				.setText((this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? R.string.msg_set_encode
						: R.string.msg_set_encode_land);
	}
}
