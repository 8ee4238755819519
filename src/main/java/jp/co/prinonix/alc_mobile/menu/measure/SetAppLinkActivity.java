/*
 * Shows the app-link settings menu with two rows, each titled and labelled with the current state
 * from settings. Tapping row 0 opens SetOtherAppLinkActivity and row 1 opens
 * SetMailTextLinkLimitActivity. onResume rebuilds both rows from settings, so changes made in
 * those screens show on return. The back button and a released back key both just finish.
 */
package jp.co.prinonix.alc_mobile.menu.measure;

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
import jp.co.prinonix.alc_mobile.model.Credential;

public class SetAppLinkActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = SetAppLinkActivity.class.getSimpleName();
    private ListView listView;
    private List items;
    private SetAppLinkAdapter adapter;

    // Resolves a colour resource against the given activity
    static int resolveColor(SetAppLinkActivity activity, int colorId) {
        return ContextCompat.getColor(activity, colorId);
    }

    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Acting on ACTION_UP means a back press closes the screen once, when the key is released
        // rather than when it is pressed.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.dispatchKeyEvent(keyEvent);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ButtonBack:
                finish();
                break;
        }
    }

    public void onCreate(Bundle bundle) {
        logTag = TAG;
        super.onCreate(bundle);
        setContentView(R.layout.set_app_link_layout);
        currentId = R.string.title_set_other_app_link_menu;
        setButtonClickListener(R.id.ButtonBack, this);
        listView = (ListView)findViewById(R.id.ListViewMenu);
        listView.setOnItemClickListener(this);
    }

    /**
     * Positions follow the row order built in onResume: 0 is the other-app link limit and 1 is the
     * link text shown in mail.
     */
    public void onItemClick(AdapterView adapterview, View view, int position, long l) {
        Intent intent = null;
        switch (position) {
        default:
            break;

        case 0:
            intent = new Intent(this, SetOtherAppLinkActivity.class);
            break;

        case 1:
            intent = new Intent(this, SetMailTextLinkLimitActivity.class);
            break;
        }
        // Any other position leaves intent null and is ignored.
        if (intent == null)
            return;
        else {
            startActivity(intent);
            return;
        }
    }

    public void onResume() {
        super.onResume();
        listView = (ListView)findViewById(R.id.ListViewMenu);
        items = new ArrayList();

        // The first row's label reflects isAppLinkLimited, choosing between the limit-on and
        // limit-off strings.
        String description1 = getString(settings.isAppLinkLimited()
                ? R.string.applink_limit_on
                : R.string.appLink_limit_off);
        items.add(new Credential(getString(R.string.set_menu_measure_other_app_link), description1));

        // The second row's label reflects isLinkInfoEnabled, choosing between the show and hide
        // strings.
        String description2 = getString(settings.isLinkInfoEnabled()
                ? R.string.mail_text_link_info_show
                : R.string.mail_text_link_info_hide);
        items.add(new Credential(getString(R.string.set_menu_measure_link_text), description2));

        // The adapter is rebuilt on each resume so both labels match the latest saved settings.
        adapter = new SetAppLinkAdapter(this, this, 0, items);
        listView.setAdapter(adapter);
        listView.setDivider(ContextCompat.getDrawable(this, R.drawable.img_line));
    }
}
