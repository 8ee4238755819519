/*
 * Lists the five send-destination slots, each as its circled-number string followed by the stored
 * name. Tapping a slot opens SetComSendDetailActivity with the slot's position in the SEND_POS
 * extra. The list is rebuilt in onResume so names edited in the detail screen show on return, and
 * the click listener is attached once in onCreate.
 */
package jp.co.prinonix.alc_mobile.menu.com;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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

public class SetComSelAddressActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private static final String CLASS_TAG = SetComSelAddressActivity.class.getSimpleName();

	private ListView addrListView;
	private SelAddressAdapter adapter;
	/**
	 * Raw List of strings; positions 0 to 4 stand for slots 1 to 5 and are sent unchanged as
	 * SEND_POS.
	 */
	private List addrItems ;

	@Override
	public void onResume()
	{
		super.onResume();
		addrListView = (ListView)findViewById(R.id.ListViewAddr);
		addrItems = new ArrayList<String>();

		// Only slot 1 passes its name through valueOrResource with the input_addr_to string; slots
		// 2 to 5 append the stored name as it is.
		addrItems.add(getString(R.string.circle_1) +
				valueOrResource(settings.sendName1, R.string.input_addr_to));
		addrItems.add(getString(R.string.circle_2) + settings.sendName2);
		addrItems.add(getString(R.string.circle_3) + settings.sendName3);
		addrItems.add(getString(R.string.circle_4) + settings.sendName4);
		addrItems.add(getString(R.string.circle_5) + settings.sendName5);

		adapter = new SelAddressAdapter(this, this, 0, addrItems);
		addrListView.setAdapter(adapter);
		addrListView.setDividerHeight(0);
		Drawable divider = ContextCompat.getDrawable(this, R.drawable.img_line);
		addrListView.setDivider(divider);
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
		switch (v.getId())
		{
			case R.id.ButtonBack:
				finish();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		logTag = CLASS_TAG;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_com_sel_address_layout);

		currentId = R.string.title_set_com_sel_address;
		setButtonClickListener(R.id.ButtonBack, this);

		addrListView = (ListView)findViewById(R.id.ListViewAddr);
		addrListView.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> adapter, View v, int pos, long id)
	{
		Intent intent = new Intent(SetComSelAddressActivity.this, SetComSendDetailActivity.class);
		// SetComSendDetailActivity reads this extra with a default of 0, so a missing extra would
		// edit slot 1.
		intent.putExtra("SEND_POS", pos);
		startActivity(intent);
	}
}
