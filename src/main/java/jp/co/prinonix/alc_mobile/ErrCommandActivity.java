/*
 * Shows a device command error, filling the message with the ERR_CODE extra passed by the
 * confirmation screens. In Japanese locales, support text is added to the message. Both the End
 * button and the back key simply finish the activity.
 */
package jp.co.prinonix.alc_mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import jp.co.prinonix.alc_mobile.message.LocaleUtils;

public class ErrCommandActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ErrCommandActivity.class.getSimpleName();

    /**
     * The empty default is replaced in onCreate(); getStringExtra() returns null when the extra is
     * absent.
     */
    private String errorCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logTag = TAG;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.err_command_layout);

        Intent intent = this.getIntent();
        errorCode = intent.getStringExtra("ERR_CODE");

        this.currentId = R.string.title_err_command;
        setButtonClickListener(R.id.ButtonEnd, this);

        // Two line breaks separate the error text from the support lines that follow.
        String message = getString(R.string.msg_err_command) + "\n" + "\n";
        if (LocaleUtils.isJapanese()) {
            message += getString(R.string.msg_err_support) + "\n";
            message += "0120-000-000";
        }

        TextView textView = findViewById(R.id.TextViewErr);
        // The code is passed twice so the format string can refer to it in two places;
        // String.format ignores any arguments the format does not use.
        textView.setText(String.format(message, this.errorCode, this.errorCode));
    }

    @Override
    public void onResume(){
        super.onResume();
        playSound(R.raw.sound_11);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Back only closes this screen; the screen that started it already finished
                    // itself, so it is not what appears next.
                    finish();
                    return true;
                }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ButtonEnd:
                finish();
                break;
        }
    }

}
