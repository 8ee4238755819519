package jp.co.prinonix.alc_mobile.menu.others;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnClickListener {
	// ログタグ
	private static final String TAG = SetPasswordActivity.class.getSimpleName();

	// 変数定義部
	private EditText pass1Field = null;
	private EditText pass2Field = null;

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
			// 前画面に戻る
			finish();
			break;
		case R.id.ButtonDecision:
			if( pass1Field.getText().length() == 0 ) {
				Toast.makeText( this, getText( R.string.toast_msg_set_pass_err ), Toast.LENGTH_SHORT ).show();
			}
			else {
				if( pass1Field.getText().toString().equals( pass2Field.getText().toString() ) ) {
					// 8文字になっているかどうか
					if( pass1Field.getText().length() != 8 ) {
						// ダイアログを閉じる
						removeDialog( 2 );
						// ダイアログを開く
						showDialog( 2 );
						break;
					}

					settings.password = pass1Field.getText().toString();

					// 設定保存
					saveAllSettings();
					// ダイアログを閉じる
					removeDialog( 0 );
					// ダイアログを開く
					showDialog( 0 );
				}
				else {
					// ダイアログを閉じる
					removeDialog( 1 );
					// ダイアログを開く
					showDialog( 1 );
				}
			}
			break;
		}
	}

	/**
	 * Androidシステムからのイベントにより呼ばれるメソッドです。<br>
	 * 前画面に戻ります。<br>
	 * <p>
	 * <br>
	 * @param dialog ダイアログのインスタンス
	 * @param which ダイアログのボタンID
	 * <br>
	 * @see { @link android.content.DialogInterface.OnClickListener }
	 */
	public void onClick( DialogInterface dialog, int which ) {
		// 前画面に戻る
		finish();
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
		setContentView( R.layout.set_password_layout );

		// 現在のタイトルのタイトルID
		currentId = R.string.title_set_password;

		// OnClickListenerの登録
		setButtonClickListener( R.id.ButtonBack, this );
		setButtonClickListener( R.id.ButtonDecision, this );

		// パスワード用テキストエリアの設定
		pass1Field = (EditText)findViewById( R.id.EditTextPass1 );
		pass2Field = (EditText)findViewById( R.id.EditTextPass2 );

		// 入力文字を伏せ字にする
		pass1Field.setTransformationMethod( PasswordTransformationMethod.getInstance() );
		pass2Field.setTransformationMethod( PasswordTransformationMethod.getInstance() );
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

			return true;
		}
		else{
			return super.dispatchKeyEvent( event );
		}
	}

    /** 
     * ダイアログの生成処理を行います。
     * <p>
     * 条件分岐によりダイアログの生成を行います。
     * <p>
     * @param id ダイアログの種類のID
     */
	@Override 
    protected Dialog onCreateDialog( int id ) { 
    	int msgId = 0; 
    	
    	switch ( id ) { 
    	// 設定完了
    	case 0:
    		msgId = R.string.dialog_set_password; 
    		break;
    	// 確認入力の不一致
    	case 1:
    		msgId = R.string.dialog_set_password_input_err; 
    		break;
    	// 文字数エラー
    	case 2:
    		msgId = R.string.dialog_set_password_length_err;
    		break;
    	default: 
    		return null; 
    	} 
    	
    	return createPositiveDialog( 
    						R.string.dialog_title_set_password, 
    						getText( msgId ).toString(), 
    						R.string.btn_ok, 
    						// Only the done dialog leaves the screen; OK on an error lets the user correct the entry.
    						id == 0 ? this : null );
    }
}
