/*
 * Shows that the measurement was discontinued and plays a sound on each resume. Both the OK button
 * and the back key return to the previous screen in unregistered mode, and open the start screen
 * in registered mode.
 */
package jp.co.prinonix.alc_mobile;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class DiscontinuedActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = DiscontinuedActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState){
        logTag = TAG;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.discontinued_layout);
        this.currentId = R.string.title_discontinued;

        setButtonClickListener(R.id.ButtonOK, this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // The sound plays on every resume, not only when the activity is created.
        playSound(R.raw.sound_12);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Same branching as the OK button, so both ways out of this screen end in the
                    // same place.
                    if (isUnregisteredMode()) {
                        // 無登録モードは前画面に戻る
                        finish();
                    } else {
                        // Passes false, the same argument ConfirmBTActivity uses when it opens the
                        // start screen.
                        openStartScreen(false);
                    }
                    return true;
                }
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ButtonOK:
                if (isUnregisteredMode()) {
                    // 無登録モードはキャンセルとする(前画面に戻る)
                    finish();
                } else {
                    // 登録モード時は開始画面に戻る
                    openStartScreen(false);
                }
                break;
        }
    }

}
