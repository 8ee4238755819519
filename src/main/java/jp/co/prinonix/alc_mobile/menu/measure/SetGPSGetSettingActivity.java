/*
 * Edits settings.gpsGet through a radio group. onCreate checks the button for the stored string,
 * and the on-screen back button maps the checked button to a string and saves it. Any stored value
 * other than "fine" or "coarse" appears as RadioButtonComNo.
 */
package jp.co.prinonix.alc_mobile.menu.measure;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;

/**
 * Three-way choice for settings.gpsGet: "fine", "coarse" or "n". It is saved only through
 * the on-screen back button.
 */
public class SetGPSGetSettingActivity extends BaseActivity implements View.OnClickListener {

	/** ログ用Tag文字列 */
	private static final String TAG = SetGPSGetSettingActivity.class.getSimpleName();

	/**
	 * 選択用ラジオグループ。
	 */
	private RadioGroup radioGroup = null;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Hardware Back acts on release only and finishes without touching gpsGet, so an unsaved
		// selection is dropped.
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
			// The checked id is compared in order. The final else also covers the case where no
			// button is checked, which stores "n".
			if (radioGroup.getCheckedRadioButtonId() == R.id.RadioButtonComGpsFine) {
				settings.gpsGet = "fine";
			} else if (radioGroup.getCheckedRadioButtonId() == R.id.RadioButtonComGpsCoarse) {
				settings.gpsGet = "coarse";
			} else {
				settings.gpsGet = "n";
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
		setContentView(R.layout.set_gpsget_setting_layout);
		// 画面のIDをセット
		super.currentId = R.string.title_set_gpsget_setting;

		// 「戻る」ボタンタップの設定
		setButtonClickListener(R.id.ButtonBack, this);

		// 選択用ラジオボタン。
		radioGroup = (RadioGroup) this.findViewById(R.id.RadioGroupSend);
		// equals is called on settings.gpsGet, so the field must be non-null here or this throws.
		if (settings.gpsGet.equals("fine")) {
			radioGroup.check(R.id.RadioButtonComGpsFine);
		} else if (settings.gpsGet.equals("coarse")) {
			radioGroup.check(R.id.RadioButtonComGpsCoarse);
		} else {
			radioGroup.check(R.id.RadioButtonComNo);
		}
	}
}
