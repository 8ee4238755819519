/*
 * Chooses between HTTP and mail sending with a radio group. onCreate checks the HTTP button only
 * when settings.sendType equals its id, and mail otherwise. The choice is written to settings and
 * saved only when the on-screen back button is pressed; the hardware back key finishes without
 * saving.
 */
package jp.co.prinonix.alc_mobile.menu.com;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;

public class SetComSendTypeActivity extends BaseActivity implements View.OnClickListener {
  private static final String CLASS_TAG = SetComSendTypeActivity.class.getSimpleName();

  private RadioGroup sendTypeGroup = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    logTag = CLASS_TAG;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.set_com_send_type_layout);

    currentId = R.string.title_set_com_send_type;
    setButtonClickListener(R.id.ButtonBack, this);

    sendTypeGroup = (RadioGroup) findViewById(R.id.RadioGroupSend);
    // Any stored value other than the HTTP id, including an unset one, checks mail.
    sendTypeGroup.check((settings.sendType == R.id.RadioButtonHttp) ? R.id.RadioButtonHttp : R.id.RadioButtonMail);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
      finish();
      return true;
    }
    return super.dispatchKeyEvent(event);
  }

  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.ButtonBack:
      // Save current selection
      settings.sendType = (sendTypeGroup.getCheckedRadioButtonId() == R.id.RadioButtonHttp) ? R.id.RadioButtonHttp
          : R.id.RadioButtonMail;
      saveAllSettings();
      finish();
      break;
    }
  }
}
