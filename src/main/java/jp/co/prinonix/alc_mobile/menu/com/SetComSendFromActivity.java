/*
 * Chooses the sender address. onResume builds a list whose first row is the user-entered address,
 * or an input_addr prompt, followed by the Google accounts from SettingsStore.getGoogleAccounts.
 * Tapping a row stores it in settings.fromAddr and finishes. Dialog 0 offers a text field
 * prefilled from the first row, with SendFromOkListener handling its positive button, and
 * reshowInputDialog rebuilds and shows it. On Android O and later a permission button that calls
 * chooseGoogleAccount is shown and wired; below that it is hidden but keeps its space.
 */
package jp.co.prinonix.alc_mobile.menu.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.message.SettingsStore;

public class SetComSendFromActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
  private static final String CLASS_TAG = SetComSendFromActivity.class.getSimpleName();

  /**
   * Reassigned each time dialog 0 is built, so it refers to the field of the latest dialog.
   */
  EditText addrEdit = null;
  ListView fromListView = null;
  /**
   * Row 0 is the manually entered address or prompt, and later rows are account names; rebuilt on
   * each resume.
   */
  List<String> fromAddrs = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    logTag = CLASS_TAG;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.set_com_send_from_layout);

    currentId = R.string.title_set_com_send_from;
    setButtonClickListener(R.id.ButtonBack, this);

    fromListView = (ListView) findViewById(R.id.ListViewMail);

    View permissionDialogBtn = findViewById(R.id.ButtonPermissionDialog);
    // The click listener is attached only from Android O; INVISIBLE on older versions keeps the
    // button's layout space.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      setButtonClickListener(R.id.ButtonPermissionDialog, this);
      permissionDialogBtn.setVisibility(View.VISIBLE);
    } else {
      permissionDialogBtn.setVisibility(View.INVISIBLE);
    }

    fromListView.setOnItemClickListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();

    fromAddrs = new ArrayList<>();
    fromAddrs.add(valueOrResource(settings.userAddr, R.string.input_addr));

    for (String account : SettingsStore.getGoogleAccounts(this)) {
      fromAddrs.add(account);
    }

    FromAddressAdapter adapter = new FromAddressAdapter(this, this, R.layout.row_from_address, fromAddrs);
    fromListView.setAdapter(adapter);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    switch (id) {
    case 0:
      LayoutInflater factory = LayoutInflater.from(this);
      final View addrInputView = factory.inflate(R.layout.input_addr_dialog, null);
      // If row 0 still holds the prompt text, the dialog opens with an empty field rather than the
      // prompt.
      String selectedAddress = fromAddrs.get(0).equals(getString(R.string.input_addr)) ? "" : fromAddrs.get(0);
      addrEdit = (EditText) addrInputView.findViewById(R.id.EditTextAddr);
      addrEdit.setText(selectedAddress);
      builder.setTitle(R.string.dialog_title_input_addr);
      builder.setView(addrInputView);
      builder.setPositiveButton(R.string.btn_decision, new SendFromOkListener(this));

      builder.setIcon(android.R.drawable.ic_menu_edit);
      dialog = builder.create();
      break;
    }
    return dialog;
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
      finish();
      break;
    case R.id.ButtonPermissionDialog:
        chooseGoogleAccount();
        break;
    }
  }

  /**
   * Any row can be picked, including row 0; its text goes through toTabIfEquals with the
   * input_addr string before being stored.
   */
  public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
    String from = fromAddrs.get(pos);
    String addr = toTabIfEquals(from, R.string.input_addr);
    settings.fromAddr = addr;
    saveAllSettings();
    finish();
  }

  /**
   * Removing dialog 0 first makes onCreateDialog run again, reading the current row 0 of
   * fromAddrs.
   */
  static void reshowInputDialog(SetComSendFromActivity activity) {
    activity.removeDialog(0);
    activity.showDialog(0);
  }
}
