/*
 * Edits the primary, secondary and tertiary connect URLs and a tertiary send address stored in
 * settings. onCreate fills four EditTexts from settings. The decision button checks the required
 * fields by locale: only the primary for non-Japanese, primary and secondary for Japanese. It then
 * rejects any field that SettingsStore.isAsciiOnly reports as non-ASCII, writes all four values
 * and saves them. Finally it shows a confirmation dialog whose OK button finishes the activity.
 * onResume refills the fields when the locale code differs from the stored language.
 */
package jp.co.prinonix.alc_mobile.menu.com;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.message.LocaleUtils;
import jp.co.prinonix.alc_mobile.message.SettingsStore;

public class SetComInputUrlActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnClickListener {
  private static final String CLASS_TAG = SetComInputUrlActivity.class.getSimpleName();

  private EditText priUrlEdit = null;
  private EditText secUrlEdit = null;
  private EditText tertUrlEdit = null;
  private EditText tertSentAddrEdit = null;
  /**
   * Read from the SET_LANGUAGE preference in onCreate and compared with the current locale code in
   * onResume.
   */
  private String savedLanguage = null;

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ButtonBack:
        finish();
        break;
      case R.id.ButtonDecision:
        // Outside Japanese only the primary URL is required; an empty primary with a filled
        // secondary still shows the error toast.
        if ((!LocaleUtils.isJapanese()) && (priUrlEdit.getText().length() == 0)) {
          String str = getText(R.string.toast_msg_send_url_err).toString();
          Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        } else if ((LocaleUtils.isJapanese()) && (priUrlEdit.getText().length() == 0 || secUrlEdit.getText().length() == 0)) {
          String str = getText(R.string.toast_msg_send_url_err).toString();
          Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        } else {
          // All four fields are checked, including the tertiary ones that may be empty, and any
          // non-ASCII content returns before settings are touched.
          if ((!SettingsStore.isAsciiOnly(priUrlEdit.getText().toString())) //
          || (!SettingsStore.isAsciiOnly(secUrlEdit.getText().toString())) //
              || (!SettingsStore.isAsciiOnly(tertUrlEdit.getText().toString())) || (!SettingsStore.isAsciiOnly(tertSentAddrEdit.getText().toString()))) {
            String str = getText(R.string.toast_msg_set_2byte_char_err).toString();
            Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
            return;
          }

          settings.priUrl = priUrlEdit.getText().toString();
          settings.secUrl = secUrlEdit.getText().toString();

          settings.tertUrl = tertUrlEdit.getText().toString();
          settings.tertSendAddr = tertSentAddrEdit.getText().toString();

          saveAllSettings();

          // Removing dialog 0 first makes onCreateDialog build it again instead of showing the
          // cached instance.
          removeDialog(0);
          showDialog(0);
        }
        break;
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
      finish();
      return true;
    }
    return super.dispatchKeyEvent(event);
  }

  /**
   * Reached from the OK button of dialog 0, so the screen closes only after the values have been
   * saved.
   */
  public void onClick(DialogInterface dialog, int which) {
    // 入力画面へ戻る
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    logTag = CLASS_TAG;
    savedLanguage = new SettingsStore(this).getPref("SET_LANGUAGE");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.set_com_input_url_layout);

    currentId = R.string.title_set_com_input_url;
    setButtonClickListener(R.id.ButtonBack, this);
    setButtonClickListener(R.id.ButtonDecision, this);

    priUrlEdit = (EditText) findViewById(R.id.EditTextPriUrl);
    secUrlEdit = (EditText) findViewById(R.id.EditTextSecUrl);
    tertUrlEdit = (EditText) findViewById(R.id.EditTextTertUrl);
    tertSentAddrEdit = (EditText) findViewById(R.id.EditTextTertSentAddr);

    priUrlEdit.setText(settings.priUrl);
    secUrlEdit.setText(settings.secUrl);

    tertUrlEdit.setText(settings.tertUrl);
    tertSentAddrEdit.setText(settings.tertSendAddr);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      case 0:
        dialog =
            createPositiveDialog(R.string.dialog_title_set_url, getText(R.string.dialog_set_url).toString(), R.string.btn_ok,
                this);
        break;
    }
    return dialog;
  }

  @Override
  public void onResume() {
    super.onResume();

    // On a locale change the fields are reloaded from settings, which discards unsaved edits, and
    // savedLanguage is then taken from settings.language.
    if (!LocaleUtils.getLocaleCode().equals(savedLanguage)) {
      priUrlEdit.setText(settings.priUrl);
      secUrlEdit.setText(settings.secUrl);
      tertUrlEdit.setText(settings.tertUrl);
      tertSentAddrEdit.setText(settings.tertSendAddr);
      savedLanguage = settings.language;
    }
  }
}
