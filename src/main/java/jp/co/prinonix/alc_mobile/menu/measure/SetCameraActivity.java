/*
 * Shows the camera settings menu with three rows for the camera used, in-camera rotation and
 * camera mode, each labelled with its current value from settings. Tapping a row opens that
 * setting's screen, but rows 1 and 2 open only when their Credential's enabled flag is set. Row
 * 1's flag comes from CameraFeatures.hasInCamera, so rotation cannot be opened on a device without
 * an in-camera. onResume rebuilds the rows each time the screen returns.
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
import jp.co.prinonix.alc_mobile.message.CameraFeatures;
import jp.co.prinonix.alc_mobile.model.Credential;

public class SetCameraActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = SetCameraActivity.class.getSimpleName();
    private ListView listView;
    private List items;
    private SetCameraAdapter adapter;

    // Resolves a colour resource against the given activity
    static int resolveColor(SetCameraActivity activity, int colorId) {
        return ContextCompat.getColor(activity, colorId);
    }

    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Finishing on the key release closes the screen once per back press.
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
        setContentView(R.layout.set_camera_layout);
        currentId = R.string.title_set_camera;
        setButtonClickListener(R.id.ButtonBack, this);
        listView = (ListView)findViewById(R.id.ListViewMenu);
        listView.setOnItemClickListener(this);
    }

    /**
     * Rows 1 and 2 open their screen only when that row's enabled flag is set. Otherwise the tap
     * does nothing.
     */
    public void onItemClick(AdapterView adapterView, View view, int position, long l) {
        Intent intent = null;
        switch (position) {
            default:
                break;

            case 0:
                // The camera device row always opens, since its choice is needed whether or not an
                // in-camera exists.
                intent = new Intent(this, SetCameraDeviceActivity.class);
                break;

            case 1:
                // items is null until the first onResume, and the enabled flag is read from the
                // row at the tapped position.
                if (items != null && ((Credential)items.get(position)).enabled)
                    intent = new Intent(this, SetCameraRotateActivity.class);
                break;

            case 2:
                // Row 2 is built with the two-argument Credential constructor, so its flag is
                // whatever that constructor sets.
                if (items != null && ((Credential)items.get(position)).enabled)
                    intent = new Intent(this, SetCameraModeActivity.class);
                break;
        }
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

        // camType holds a radio button id; any value other than RadioButtonUseOutCam is shown as
        // the in-camera.
        String description1 = getString(settings.camType == R.id.RadioButtonUseOutCam
                ? R.string.out_cam
                : R.string.in_cam);
        items.add(new Credential(getString(R.string.set_menu_measure_camera_use), description1));

        // incamRotate is "auto", "y" or anything else, and any other value is shown as no
        // rotation.
        String description2 = getString(settings.incamRotate.equals("auto")
                ? R.string.rotate_auto
                : settings.incamRotate.equals("y")
                ? R.string.rotate_yes
                : R.string.rotate_no);
        // The third constructor argument sets the row's enabled flag, which onItemClick checks
        // before opening the rotate screen.
        items.add(new Credential(getString(R.string.set_menu_measure_camera_rotate), description2,
                CameraFeatures.hasInCamera()));

        // Only "camera_mode_1" is shown as mode 1, and every other value is shown as mode 2.
        String description3 = getString(settings.camMode.equals("camera_mode_1")
                ? R.string.camera_mode_1
                : R.string.camera_mode_2);
        items.add(new Credential(getString(R.string.set_menu_measure_camera_mode), description3));
        adapter = new SetCameraAdapter(this, this, 0, items);
        listView.setAdapter(adapter);
        listView.setDivider(ContextCompat.getDrawable(this, R.drawable.img_line));
    }
}
