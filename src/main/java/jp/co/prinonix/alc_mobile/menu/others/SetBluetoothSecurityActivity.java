/*
 * Lets the user choose whether communication security is on, stored as settings.securityType with
 * 1 for yes and 0 for no. onCreate checks the radio button that matches the current value. The
 * on-screen back button writes the choice, saves all settings and closes the screen. The hardware
 * back key closes without saving, so a change is kept only through the on-screen button.
 */
package jp.co.prinonix.alc_mobile.menu.others;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;

public class SetBluetoothSecurityActivity extends BaseActivity implements View.OnClickListener {
	// ログタグ
	private static final String TAG = SetBluetoothSecurityActivity.class.getSimpleName();

	// セキュリティ設定選択ラジオグループ
	private RadioGroup radioGroup = null;
	/**
	 * Androidシステムからのイベントにより呼ばれるメソッドです。<br>
	 * 主に、各ボタンを押した場合のイベントです。<br>
	 * <p>
	 * @param v 画面の部品
	 */
	@Override
	public void onClick( View v ) {
		switch( v.getId() ) {
		case R.id.ButtonBack:
			// 画面項目よりパラメータを設定値に格納
			if( radioGroup.getCheckedRadioButtonId() == R.id.RadioButtonComYes ) {
				// Any checked id other than the yes button stores 0, including no selection at
				// all.
				settings.securityType = 1;
			}
			else {
				settings.securityType = 0;
			}

			// 設定保存
			saveAllSettings();
			// 前画面に戻る
			finish();
			break;
		}
	}

	/**
	 * Androidシステムからのイベントにより呼ばれるメソッドです。<br>
	 * 主に、Activityの生成・初期設定を行います。<br>
	 * <p>
	 * ロギングのためのTAGを変数logTagにセットします。
	 * また、子画面のタイトルをcurrentIdにセットします。
	 * 共通のレイアウト処理の実施後に画面固有の項目についてレイアウト処理を行います。<br>
	 * <p>
	 * @param savedInstanceState アクティビティ終了後に再開されるときに用いるオブジェクト。<br>
	 * 		  はじめて起動されるときはnullとなる。
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
        // ログ用TAGの設定
		logTag = TAG;

		super.onCreate( savedInstanceState );
		setContentView( R.layout.set_bluetooth_security_layout );

		// 現在のタイトルのタイトルID
		currentId = R.string.title_set_bluetooth_security;

		// OnClickListenerの登録
		setButtonClickListener( R.id.ButtonBack, this );

		// 通信時のセキュリティ状態の選択変更用
		radioGroup = (RadioGroup)findViewById( R.id.RadioGroupSend );
		// Only the value 1 selects yes. For example, a stored 2 shows no, and leaving through the
		// button then stores 0.
		radioGroup.check( settings.securityType == 1 ? R.id.RadioButtonComYes : R.id.RadioButtonComNo );
	}

	/**
	 * Androidシステムからのイベントにより呼ばれるメソッドです。<br>
	 * ハードキー押下のイベントを処理します。
	 * <p>
	 * @param event イベントのオブジェクト
	 * 
	 * @return boolean イベントが処理されたらtrue、処理されなければfalse
	 */
	public boolean dispatchKeyEvent( KeyEvent event ) {
		// バックキー押下時の処理
		if( event.getAction() == KeyEvent.ACTION_UP &&
				event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
			// イベント処理の終了
			finish();

			// Closes without writing the radio choice, unlike the on-screen back button.
			return true;
		}
		else{
			return super.dispatchKeyEvent( event );
		}
	}
}
