/*
 * Shows the measurement settings menu and opens the matching sub-screen for each tapped row.
 * onResume rebuilds the rows from the current settings each time, so a value changed in a
 * sub-screen shows when the user returns. Each row is a Credential holding a title and its current
 * value. The unit-setting row exists only when the locale code is not "ja", so onItemClick must
 * map positions with the same locale test that onResume uses to build the list.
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
import jp.co.prinonix.alc_mobile.message.LocaleUtils;
import jp.co.prinonix.alc_mobile.model.Credential;

public class MenuListMeasureActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = MenuListMeasureActivity.class.getSimpleName();
    private MenuListMeasureAdapter adapter;
    private ListView listView;
    /**
     * Rebuilt in every onResume, so the list never keeps rows from an earlier pass.
     */
    private List items;

    /**
     * Releasing the back key closes the screen. Other keys get the default handling.
     */
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.dispatchKeyEvent(keyEvent);
        }
    }

    public void onCreate(Bundle bundle) {
        // logTag and currentId are set from this screen's tag and title id.
        logTag = TAG;
        super.onCreate(bundle);
        setContentView(R.layout.menu_list_measure_layout);
        currentId = R.string.title_menu_list_measure;
        setButtonClickListener(R.id.ButtonBack, this);
        listView = (ListView)findViewById(R.id.ListViewMenu);
        listView.setOnItemClickListener(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ButtonBack:
                finish();
                break;
        }
    }

    /**
     * Positions follow the order onResume adds rows. In the "ja" locale, 6 is mail-text serial and
     * 7 is app link, and there is no position 8. In any other locale, 6 is the unit setting, 7 is
     * mail-text serial and 8 is app link.
     */
    public void onItemClick(AdapterView adapterview, View view, int position, long id) {
        Intent intent = null;
        // The unit setting row is only listed outside the Japanese locale
        switch (position) {
        case 0:
            intent = new Intent(this, SetCameraActivity.class);
            break;

        case 1:
            intent = new Intent(this, SetEncodeActivity.class);
            break;

        case 2:
            intent = new Intent(this, SetIDInputActivity.class);
            break;

        case 3:
            intent = new Intent(this, SetSendToSpecifyActivity.class);
            break;

        case 4:
            intent = new Intent(this, SetGPSGetSettingActivity.class);
            break;

        case 5:
            intent = new Intent(this, SetCameraTextDispActivity.class);
            break;

        case 6:
            // The locale is checked again at tap time, so the mapping follows the current locale
            // code rather than the one used to build the rows.
            if ("ja".equalsIgnoreCase(LocaleUtils.getLocaleCode())) {
                intent = new Intent(this, SetMailTextSerialActivity.class);
            } else {
                intent = new Intent(this, SetUnitSettingActivity.class);
            }
            break;

        case 7:
            if ("ja".equalsIgnoreCase(LocaleUtils.getLocaleCode())) {
                intent = new Intent(this, SetAppLinkActivity.class);
            } else {
                intent = new Intent(this, SetMailTextSerialActivity.class);
            }
            break;

        case 8:
            intent = new Intent(this, SetAppLinkActivity.class);
            break;
        }
        // A position with no matching case leaves intent null, so the tap does nothing.
        if (intent == null)
            return;
        else {
            startActivity(intent);
            return;
        }
    }

    public void onResume() {
        super.onResume();
        // The list view is looked up again so that the new adapter is set on the current view.
        listView = (ListView)findViewById(R.id.ListViewMenu);
        items = new ArrayList();
        items.add(new Credential(getString(R.string.set_menu_measure_camera), ""));
        // encYN holds a radio button id, and any value other than RadioButtonUsePrivateEnc is
        // shown as not encoding.
        String encString = getString(settings.encYN == R.id.RadioButtonUsePrivateEnc ? R.string.do_encode : R.string.dont_encode);
        items.add(new Credential(getString(R.string.set_menu_measure_enc), encString));

        // Only the exact string "y" counts as yes, so any other stored value is shown as no.
        String idInputString = getString(settings.idInput.equals("y") ? R.string.input_yes : R.string.input_no);
        items.add(new Credential(getString(R.string.set_menu_measure_id_input), idInputString));

        String specifyString = getString(isSelAddressMode() ? R.string.com_yes : R.string.com_no);
        items.add(new Credential(getString(R.string.set_com_menu_specify), specifyString));

        // Any gpsGet other than "fine" or "coarse" shows as GPS off.
        String gpsString = getString(settings.gpsGet.equals("fine") ? R.string.gps_fine :
                settings.gpsGet.equals("coarse") ? R.string.gps_coarse : R.string.gps_no);
        items.add(new Credential(getString(R.string.set_menu_measure_gps), gpsString));

        String camTextDispString = getString(settings.cameraTextDisp.equals("y") ? R.string.disp_yes : R.string.disp_no);
        items.add(new Credential(getString(R.string.set_menu_measure_camera_text_disp), camTextDispString));

        // This condition must stay in step with the locale branches in onItemClick, or taps would
        // open the wrong screen.
        if (!"ja".equalsIgnoreCase(LocaleUtils.getLocaleCode())) {
            String unitSettingString = getString(settings.isUnitMgL() ? R.string.alcohol_val : R.string.alcohol_val_bac);
            items.add(new Credential(getString(R.string.set_menu_measure_unit_setting), unitSettingString));
        }

        String mailTextSerialString = getString(settings.isSerialDisplayEnabled() ? R.string.add_yes : R.string.add_no);
        items.add(new Credential(getString(R.string.set_menu_measure_mail_text_serial), mailTextSerialString));
        items.add(new Credential(getString(R.string.set_menu_measure_other_app_link_setting), ""));
        // A new adapter is created on each resume, which refreshes every row's value text.
        adapter = new MenuListMeasureAdapter(this, this, 0, items);
        listView.setAdapter(adapter);
        listView.setDivider(ContextCompat.getDrawable(this, R.drawable.img_line));
    }
}
