/*
 * Builds the "others" settings menu list and opens a settings screen for the tapped row. onCreate
 * sets the layout, the back button and the item-click listener, and onResume rebuilds the rows
 * each time the screen comes back, so the mobile type value and the locale-dependent QR row
 * reflect the current settings. A row's position alone picks the target screen in onItemClick, so
 * the order in which onResume adds rows must match that switch. The back key and the back button
 * both just finish the activity.
 */
package jp.co.prinonix.alc_mobile.menu.others;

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
import jp.co.prinonix.alc_mobile.message.LocaleUtils;
import jp.co.prinonix.alc_mobile.model.Credential;

/**
 * その他の設定メニュー
 */
public class MenuListOthersActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Assigned to the inherited logTag in onCreate before super.onCreate runs.
     */
    private static final String TAG = MenuListOthersActivity.class.getSimpleName();

    private ListView listView;
    /**
     * Raw list of Credential rows, each a label plus an optional value; its index order is the
     * position order used by onItemClick.
     */
    private List menuItems;
    private OthersMenuAdapter adapter;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on every resume so the mobile type row shows a value changed in
        // SetMobileTypeActivity.
        settings = loadSettings();

        ListView listView = (ListView) findViewById(R.id.ListViewMenu);
        this.listView = listView;

        // A fresh list each resume keeps rows from piling up across returns to this screen.
        menuItems = new ArrayList();
        menuItems.add(new Credential(getString(R.string.set_menu_others_bkup), ""));
        menuItems.add(new Credential(getString(R.string.set_menu_others_pw), ""));
        // The mobile type row is the only one given a value; the others pass an empty string.
        menuItems.add(new Credential(getString(R.string.set_menu_others_mobile), settings.mobileType));
        menuItems.add(new Credential(getString(R.string.set_menu_others_security), ""));
        // 日本語の場合は、QR設定選択項目を追加
        if (LocaleUtils.isJapanese()) {
            // Position 4 exists only for a Japanese locale; otherwise the list has four rows and
            // case 4 in onItemClick cannot be reached.
            menuItems.add(new Credential(getString(R.string.set_menu_others_qr_select), ""));
        }

        adapter = new OthersMenuAdapter(this, this,
                0, menuItems);
        listView.setAdapter(adapter);
        // デバイダーをセットする
        listView.setDivider(ContextCompat.getDrawable(this, R.drawable.img_line));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Acting only on ACTION_UP finishes once per press, and returning true keeps the event
        // from being handled again.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ButtonBack:
                // 一覧へボタン
                finish();
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set the TAG.
        logTag = TAG;

        super.onCreate(savedInstanceState);

        // Set the contentView with defined layout and configured content
        // View.
        setContentView(R.layout.menu_list_others_layout);

        currentId = R.string.title_menu_list_others;

        // ボタンのイベントリスナーを設定する
        setButtonClickListener(R.id.ButtonBack, this);

        // The listener is attached once here, while the adapter is replaced on each onResume.
        this.listView = (ListView) super.findViewById(R.id.ListViewMenu);

        // リスナーをセット
        this.listView.setOnItemClickListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // Positions follow the add order in onResume: 0 backup, 1 password, 2 mobile type, 3
        // Bluetooth security, 4 QR selection.
        switch (position) {
            case 0:
                intent = new Intent(this, SetBackupActivity.class);
                break;
            case 1:
                intent = new Intent(this, SetPasswordActivity.class);
                break;
            case 2:
                intent = new Intent(this, SetMobileTypeActivity.class);
                break;
            case 3:
                intent = new Intent(this, SetBluetoothSecurityActivity.class);
                break;
            case 4:
                intent = new Intent(this, QrCodeSelectActivity.class);
                break;
            default:
                // Any other position starts nothing.
                return;
        }
        startActivity(intent);
    }

}
