/*
 * Main settings menu with four fixed entries: communication, Bluetooth, measurement and others.
 * Tapping a row starts the matching screen by position. The Back button and the back key both open
 * an exit confirmation whose message names a title chosen from the registration, ID-input and
 * address-selection state. Confirming calls openStartScreen(false) through MenuExitClickListener.
 */
package jp.co.prinonix.alc_mobile.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.menu.com.MenuListComActivity;
import jp.co.prinonix.alc_mobile.menu.measure.MenuListMeasureActivity;
import jp.co.prinonix.alc_mobile.menu.others.MenuListOthersActivity;
import jp.co.prinonix.alc_mobile.message.DeviceModel;
import jp.co.prinonix.alc_mobile.model.Credential;

public class MenuListActivity
	extends BaseActivity
	implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private MenuListAdapter menuAdapter;
	private ListView menuListView;
	private List menuItems;
	private static final String className = MenuListActivity.class.getSimpleName();

	/**
	 * Only the key-up of Back is intercepted. Returning true consumes it, so the default back
	 * handling never runs. Key-down and all other keys go to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyevent)
	{
		// 戻るキーで終了確認ダイアログを表示
		if (keyevent.getAction() == KeyEvent.ACTION_UP && keyevent.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			showEndConfirmDialog();
			return true;
		}
		return super.dispatchKeyEvent(keyevent);
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.ButtonBack)
			showEndConfirmDialog();
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		// Set before super.onCreate, so the tag is already in place while BaseActivity.onCreate
		// runs.
		logTag = className;
		super.onCreate(bundle);
		setContentView(R.layout.menu_list_layout);
		currentId = R.string.title_menu;
		setButtonClickListener(R.id.ButtonBack, this);
		menuListView = (ListView)findViewById(R.id.ListViewMenu);
		// Insertion order matches onItemClick: positions 0 to 3 map to these rows in this order.
		// Each value is empty, so MenuListAdapter uses its label-only layout.
		menuItems = new ArrayList();
		menuItems.add(new Credential(getString(R.string.setting_menu_com), ""));
		menuItems.add(new Credential(getString(R.string.setting_menu_bt), ""));
		menuItems.add(new Credential(getString(R.string.setting_menu_measure), ""));
		menuItems.add(new Credential(getString(R.string.setting_menu_others), ""));
		menuAdapter = new MenuListAdapter(this, this, 0, menuItems);
		menuListView.setAdapter(menuAdapter);
		menuListView.setDivider(ContextCompat.getDrawable(this, R.drawable.img_line));
		menuListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int position, long id)
	{
		Intent intent;
		// Any position outside 0 to 3 returns without starting an activity.
		switch(position)
		{
		case 0: // '\0'
			intent = new Intent(this, MenuListComActivity.class);
			break;

		case 1: // '\001'
			intent = new Intent(this, SetBluetoothListActivity.class);
			break;

		case 2: // '\002'
			intent = new Intent(this, MenuListMeasureActivity.class);
			break;

		case 3: // '\003'
			intent = new Intent(this, MenuListOthersActivity.class);
			break;

		default:
			return;
		}
		startActivity(intent);
	}

	// 現在の状態に応じた遷移先を示して終了確認ダイアログを表示
	public void showEndConfirmDialog()
	{
		// Unregistered mode with isIdRegistered false gives title_input_id. Unregistered with
		// hasIdWithSelAddress gives title_sel_address. Unregistered with hasIdWithoutSelAddress
		// keeps title_confirm_bt, or title_confirm_bt_mobile2 when the app type is not ALC_Mobile.
		// Otherwise isIdInputEnabled gives title_input_id whatever isSelAddressMode returns.
		// Failing that, isSelAddressMode gives title_sel_address, and the app type picks mobile2
		// or confirm_bt. Example: not unregistered, ID input off, address mode on, so
		// title_sel_address.
		DeviceModel devicemodel = DeviceModel.ALC_Mobile;
		boolean unregistered = isUnregisteredMode();
		int titleId = R.string.title_confirm_bt;
		if (!unregistered || isIdRegistered())
		{
			if (!isUnregisteredMode() || !hasIdWithSelAddress())
			{
				if (isUnregisteredMode() && hasIdWithoutSelAddress())
				{
					if (getAppType() != devicemodel)
						titleId = R.string.title_confirm_bt_mobile2;
				}
				else if (isIdInputEnabled() && isSelAddressMode() || isIdInputEnabled() && !isSelAddressMode())
				{
					titleId = R.string.title_input_id;
				}
				else if (!isIdInputEnabled() && isSelAddressMode())
				{
					titleId = R.string.title_sel_address;
				}
				else if (getAppType() != devicemodel)
				{
					titleId = R.string.title_confirm_bt_mobile2;
				}
			}
			else
			{
				titleId = R.string.title_sel_address;
			}
		}
		else
		{
			titleId = R.string.title_input_id;
		}
		// The chosen title text fills the placeholder in dialog_menu_end, and Cancel is given no
		// listener.
		createTwoButtonDialog(R.string.dialog_title_menu_end,
				String.format(getText(R.string.dialog_menu_end).toString(), getText(titleId).toString()),
				R.string.btn_ok, new MenuExitClickListener(this), R.string.btn_cancel, null).show();
	}
}
