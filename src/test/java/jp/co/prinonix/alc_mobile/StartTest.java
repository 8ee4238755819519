/*
 * Launches the main activity under Robolectric through the Host helpers and checks where the app
 * lands. One test starts with permissions not yet granted and an old settings backup in shared
 * external storage. It then checks the saved preferences, the moved backup and the permission
 * request. The other test grants permissions up front and checks which screen each mode setting or
 * launch URL opens, and what the app takes from the URL.
 */
package jp.co.prinonix.alc_mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.prinonix.alc_mobile.model.IdStatus;
import jp.co.prinonix.alc_mobile.model.MeasurementRecord;

/** Issue 8: the app starts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Sets the app's deviceSettings to null, applies the given key/value settings, starts the main
     * activity and returns the screen that Host.next() reports it chained to. Each call starts
     * from a null deviceSettings, so launches in one test never share that object.
     */
    private static Activity launch(Intent intent, Object... settings) {
        ((ALC_MobileApp) Host.app()).deviceSettings = null;
        Host.settings(settings);
        Host.start(ALC_MobileActivity.class, intent);
        return Host.next();
    }

    @Test
    public void normalLaunchSavesSettingsMovesOldBackupOpensIdInputAndAsksForPermissions() throws Exception {
        // Host.phone() is called without Host.PERMISSIONS here, which is what lets the permission
        // dialog appear further down.
        Host.phone();
        // The backup sits in the old shared location; after launch it must be gone from there and
        // appear byte for byte in the app's own external files directory.
        File old = new File(Environment.getExternalStorageDirectory(), "alc_mobile/alc_setting.xml");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), "<SETTING>\n<SET_PASSWORD>1</SET_PASSWORD>\n</SETTING>\n".getBytes(StandardCharsets.UTF_8));

        Activity screen = launch(new Intent(Intent.ACTION_MAIN));

        assertEquals(40, Host.app().getSharedPreferences("alc_setting", 0).getAll().size());
        assertFalse(old.exists());
        assertEquals("<SETTING>\n<SET_PASSWORD>1</SET_PASSWORD>\n</SETTING>\n", new String(Files.readAllBytes(
                new File(Host.app().getExternalFilesDir(null), "alc_setting.xml").toPath()), StandardCharsets.UTF_8));
        assertTrue(screen instanceof InputIDActivity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The permission request follows the dialog's positive button, so the looper is idled
        // before the last requested permissions are read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE)));
    }

    @Test
    public void startScreenFollowsTheModeAndTheLaunchUrl() {
        // With permissions granted, no dialog stands between the launch and the first screen that
        // each mode setting picks.
        Host.phone(Host.PERMISSIONS);
        assertTrue(launch(new Intent(Intent.ACTION_MAIN), "SET_ID_INPUT", "n") instanceof SelAddressActivity);
        assertTrue(launch(new Intent(Intent.ACTION_MAIN), "SET_COM_SPECIFY", 0) instanceof ConfirmBTActivity);

        Host.settings("SET_ID_INPUT", "y");
        // A VIEW intent with id, appName and flag in its query skips ID input and goes straight to
        // ConfirmBTActivity, with each query value copied into launchParams.
        Activity screen = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("alc-mobile://open?id=123&appName=App&flag=1")));
        assertTrue(screen instanceof ConfirmBTActivity);
        // The later asserts read idStatus from this same object, so they hold only while later
        // launches update it in place rather than replacing it.
        MeasurementRecord record = ((ALC_MobileApp) Host.app()).launchParams;
        assertArrayEquals(new Object[] {"123", "App", "1", IdStatus.HAS_ID},
                new Object[] {record.id, record.appName, record.flag, record.idStatus});

        // Without an id in the URL the app goes to ID input and marks the record NO_ID.
        assertTrue(launch(new Intent(Intent.ACTION_VIEW, Uri.parse("alc-mobile://open?appName=App"))) instanceof InputIDActivity);
        assertEquals(IdStatus.NO_ID, record.idStatus);
        // a normal launch afterwards forgets the launch URL
        assertTrue(launch(new Intent(Intent.ACTION_MAIN)) instanceof InputIDActivity);
        assertEquals(IdStatus.NOT_OTHER_APP, record.idStatus);
    }
}
