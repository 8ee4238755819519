/*
 * Chooses the unit string in settings.unitType, "mg/L" or "%BAC". onCreate checks the first unit
 * button when settings.isUnitMgL() is true and the second otherwise. The on-screen back button
 * writes the checked unit and saves, while hardware Back finishes with nothing saved.
 */
package jp.co.prinonix.alc_mobile.menu.measure;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;

/**
 * 測定結果の単位 [mg/L] または [%BAC] を設定するためのシーン。
 */
public class SetUnitSettingActivity extends BaseActivity implements View.OnClickListener {

	/** ログ用Tag文字列 */
	private static final String TAG = SetUnitSettingActivity.class.getSimpleName();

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
			// Anything but RadioButtonComUnit1, including no button checked, stores "%BAC".
			if (radioGroup.getCheckedRadioButtonId() == R.id.RadioButtonComUnit1) {
				settings.unitType = "mg/L";
			} else {
				settings.unitType = "%BAC";
			}
			// The assignment comes before saveAllSettings, so the stored unit is the one just
			// chosen.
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
		setContentView(R.layout.set_unit_setting_layout);
		// 画面のIDをセット
		super.currentId = R.string.title_set_unit_setting;

		// 「戻る」ボタンタップの設定
		setButtonClickListener(R.id.ButtonBack, this);

		// 選択用ラジオボタン。
		radioGroup = (RadioGroup) this.findViewById(R.id.RadioGroupSend);
		if (settings.isUnitMgL()) {
			radioGroup.check(R.id.RadioButtonComUnit1);
		} else {
			radioGroup.check(R.id.RadioButtonComUnit2);
		}
	}
}
