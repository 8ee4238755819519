/*
 * Shows the communication settings menu as five fixed rows: destination, sender address, connect
 * URL, mailer and send type, each paired with its current value from settings. Tapping a row opens
 * the screen that edits it. onCreate sets the layout, the back button and the item listener once.
 * onResume rebuilds the list and its adapter on every return, so values saved by the child screens
 * appear when the user comes back. The order rows are added in onResume must match the position
 * switch in onItemClick.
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
import jp.co.prinonix.alc_mobile.message.SettingsStore;
import jp.co.prinonix.alc_mobile.model.Credential;

public class MenuListComActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
  private static final String CLASS_TAG = MenuListComActivity.class.getSimpleName();

  private ListView             menuListView;
  private MenuListAdapter      adapter;
  /**
   * Rebuilt on every onResume; a row's index in this list is the position that onItemClick
   * switches on.
   */
  private List<Credential> menuItems;

  @Override
  public void onResume() {
    super.onResume();

    menuListView = (ListView) findViewById(R.id.ListViewMenu);
    menuItems = new ArrayList<Credential>();

    // Rows given an empty value, such as this one and the connect URL, render as single-line rows
    // in MenuListAdapter.
    menuItems.add(new Credential(getString(R.string.set_com_menu_send_to), ""));
    menuItems.add(new Credential(getString(R.string.set_com_menu_send_from), SettingsStore.resolveFromAddress(this, settings)));
    menuItems.add(new Credential(getString(R.string.set_com_menu_connect_url), ""));
    String mailer = valueOrResource(settings.mailerName, R.string.no_specify);
    menuItems.add(new Credential(getString(R.string.set_com_menu_mailer), mailer));
    // Any sendType other than the HTTP radio button id is shown as mail, the same two-way choice
    // SetComSendTypeActivity makes when it checks its radio group.
    String sendType = getString((settings.sendType == R.id.RadioButtonHttp) ? R.string.http2 : R.string.mail);
    menuItems.add(new Credential(getString(R.string.set_com_menu_send_type), sendType));

    // Resource 0 is passed because MenuListAdapter inflates its own layouts and does not use the
    // ArrayAdapter resource.
    adapter = new MenuListAdapter(this, this, 0, menuItems);
    menuListView.setAdapter(adapter);
    Drawable divider = ContextCompat.getDrawable(this, R.drawable.img_line);
    menuListView.setDivider(divider);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Back is acted on at key release and consumed, so the activity finishes without the default
    // back handling running.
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
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    logTag = CLASS_TAG;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.menu_list_com_layout);

    currentId = R.string.title_menu_list_com;
    setButtonClickListener(R.id.ButtonBack, this);

    menuListView = (ListView) findViewById(R.id.ListViewMenu);
    menuListView.setOnItemClickListener(this);
  }

  public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
    Intent intent = null;
    // Positions 0 to 4 follow the order rows are added in onResume; any other position leaves
    // intent null and nothing starts.
    switch (pos) {
    case 0:
      intent = new Intent(MenuListComActivity.this, SetComSelAddressActivity.class);
      break;
    case 1:
      intent = new Intent(MenuListComActivity.this, SetComSendFromActivity.class);
      break;
    case 2:
      intent = new Intent(MenuListComActivity.this, SetComInputUrlActivity.class);
      break;
    case 3:
      intent = new Intent(MenuListComActivity.this, SetComMailerTypeActivity.class);
      break;
    case 4:
      intent = new Intent(MenuListComActivity.this, SetComSendTypeActivity.class);
      break;
    }
    if (intent != null) {
      startActivity(intent);
    }
  }
}
