/*
 * Edits the name and address of one of five send slots, chosen by the SEND_POS extra. onCreate
 * loads the slot's stored values into two fields. The decision button accepts both fields filled,
 * provided the address is ASCII, or both empty, which clears the slot. If only one is filled it
 * shows a toast and stays open. Slot index 0 is handled specially: a stored tab name shows as a
 * hint, and saving a name equal to the hint text stores a tab instead.
 */
package jp.co.prinonix.alc_mobile.menu.com;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.message.SettingsStore;

public class SetComSendDetailActivity extends BaseActivity implements View.OnClickListener
{
	private static final String CLASS_TAG = SetComSendDetailActivity.class.getSimpleName();

	private EditText nameEdit = null;
	private EditText addrEdit = null;
	/**
	 * Slot index 0 to 4 read from SEND_POS in onCreate; it stays 0 when the extra is absent.
	 */
	private int sendPos = 0;

	// 送信先保存
	private void saveSendEntry(int pos, String name, String addr) {
		switch (pos) {
		case 0:
			// Typing the hint text back exactly is stored as a tab, the value onCreate turns into
			// the hint.
			settings.sendName1 = name.equals(getString(R.string.input_addr_to)) ? "\t" : name;
			settings.sendAddr1 = addr;
			break;
		case 1:
			settings.sendName2 = name;
			settings.sendAddr2 = addr;
			break;
		case 2:
			settings.sendName3 = name;
			settings.sendAddr3 = addr;
			break;
		case 3:
			settings.sendName4 = name;
			settings.sendAddr4 = addr;
			break;
		case 4:
			settings.sendName5 = name;
			settings.sendAddr5 = addr;
			break;
		}

		saveAllSettings();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK))
		{
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.ButtonBack:
				finish();
				break;
			case R.id.ButtonDecision:
				// Only the address is checked for non-ASCII text; the name may hold any
				// characters.
				if ((nameEdit.getText().length() > 0) && (addrEdit.getText().length() > 0)) {
					// 入力データ保存
					if (!SettingsStore.isAsciiOnly(addrEdit.getText().toString())) {
						String str = getText(R.string.toast_msg_set_2byte_char_err).toString();
						Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
						return;
					}

					saveSendEntry(sendPos, nameEdit.getText().toString(), addrEdit.getText().toString());
				} else if ((nameEdit.getText().length() == 0) && (addrEdit.getText().length() == 0)) {
					// Clearing both fields writes empty strings to the slot and then finishes.
					saveSendEntry(sendPos, "", "");
				} else {
					// 名前とアドレスの片方のみ入力
					String str = getText(R.string.toast_msg_send_detail_err).toString();
					Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
					// Leaves the switch without finish so the user can correct the entry.
					break;
				}
				finish();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		logTag = CLASS_TAG;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_com_send_detail_layout);

		sendPos = getIntent().getIntExtra("SEND_POS", 0);

		currentId = R.string.title_set_com_send_detail;
		setButtonClickListener(R.id.ButtonBack, this);
		setButtonClickListener(R.id.ButtonDecision, this);

		nameEdit = (EditText)findViewById(R.id.EditTextSendName);
		addrEdit = (EditText)findViewById(R.id.EditTextSendAddr);
		switch (sendPos) {
		case 0:
			// A tab name leaves the field empty and shows the hint, so the tab itself is not
			// displayed.
			if (settings.sendName1.equals("\t")) {
				nameEdit.setHint(getString(R.string.input_addr_to));
			}
			else nameEdit.setText(settings.sendName1);
			addrEdit.setText(settings.sendAddr1);
			break;
		case 1:
			nameEdit.setText(settings.sendName2);
			addrEdit.setText(settings.sendAddr2);
			break;
		case 2:
			nameEdit.setText(settings.sendName3);
			addrEdit.setText(settings.sendAddr3);
			break;
		case 3:
			nameEdit.setText(settings.sendName4);
			addrEdit.setText(settings.sendAddr4);
			break;
		case 4:
			nameEdit.setText(settings.sendName5);
			addrEdit.setText(settings.sendAddr5);
			break;
		}
	}
}
