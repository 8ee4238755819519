package jp.co.prinonix.alc_mobile.menu.others;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.model.Credential;
import jp.co.prinonix.alc_mobile.message.LocaleUtils;

/**
 * Activity to select behaviour of QR code
 */
public class QrCodeSelectActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * ListView To show menu
     */
    private ListView mListView;

    /**
     * Adapter object to support ListView
     */
    private SelectMenuAdapter mSelectMenuAdapter;

    /**
     * List of menu item to be shown
     */
    private List mMenuItems;

    /**
     * on create event
     *
     * @param savedInstanceState saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set layout xml file
        setContentView(R.layout.qr_code_select_layout);

        currentId = R.string.title_qr_code_select;

        // Register button event listeners
        setButtonClickListener(R.id.ButtonBack, this);

        // Get ListView Object
        mListView = (ListView) findViewById(R.id.ListViewMenu);
        // Add listener to menu list
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Finish activity unless the locale is Japanese
        if (!LocaleUtils.isJapanese()) {
            // finish does not return early, so the list below is still built.
            finish();
        }

        // Get ListView Object
        ListView listView = (ListView) findViewById(R.id.ListViewMenu);
        mListView = listView;

        // Creates a dynamic list of items to display
        mMenuItems = new ArrayList();

        // Add menu items
        mMenuItems.add(new Credential(getString(R.string.set_menu_others_qr_display), ""));
        mMenuItems.add(new Credential(getString(R.string.set_menu_others_qr_read), ""));

        mSelectMenuAdapter = new SelectMenuAdapter(this, this, 0, mMenuItems);

        // Passed in list items to Adapter to manage
        listView.setAdapter(mSelectMenuAdapter);

        // Show line between each list item at the same color
        Drawable drawable = getResources().getDrawable(R.drawable.img_line);
        listView.setDivider(drawable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the reader started in onItemClick. RESULT_CANCELED also arrives when
        // the reader finishes without setting a result.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            // Request the required permissions again when reading was cancelled
            requestRequiredPermissions(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Handle Back button click event
            case R.id.ButtonBack: {
                finish();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Position 0 is the display item and position 1 is the read item, matching the order they
        // were added.
        if(position == 0) {
            // Show QR Display screen
            Intent qrDisplayIntent = new Intent(QrCodeSelectActivity.this, QrCodeDisplayActivity.class);
            startActivity(qrDisplayIntent);

        } else if (position == 1) {
            // Show QR Reader screen
            Intent qrReadIntent = new Intent(QrCodeSelectActivity.this, QrCodeReadActivity.class);
            // Started for a result so a cancelled read can request the permissions again.
            startActivityForResult(qrReadIntent, 1);
        }
    }
}
