/*
 * Shows recv_err_layout and plays sound_11 on each resume. The OK button and the back key end the
 * screen the same way: in unregistered mode it finishes and returns to the previous activity,
 * otherwise it opens the start screen.
 */
package jp.co.prinonix.alc_mobile;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class RecvErrActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = RecvErrActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logTag = TAG;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recv_err_layout);

		currentId = R.string.title_recv_err;

		// ボタンクリックリスナ登録
		setButtonClickListener(R.id.ButtonOK, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		this.playSound(R.raw.sound_11);
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ButtonOK:
				// This branch is repeated in dispatchKeyEvent, so change both together.
				if (this.isUnregisteredMode()) {
					finish();
				} else {
					this.openStartScreen(false);
				}
				break;
		}
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key release is handled, and returning true consumes it.
		if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			if (this.isUnregisteredMode()) {
				finish();
			} else {
				this.openStartScreen(false);
			}
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

}
