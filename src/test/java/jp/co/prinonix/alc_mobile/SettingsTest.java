/*
 * Walks the password-protected settings through their screens in Robolectric, the way a user taps
 * them. gate opens the settings menu from a start screen's options menu, and open taps list rows
 * one screen after another; the screen each tap starts comes from Host.next. rows and texts
 * flatten a list into lines of its visible texts, so what a menu shows can be compared as one
 * string. Each test saves settings through the screens, then checks them in the alc_setting
 * preferences, in what the menus show when opened again, and in the start screen and Bluetooth
 * behaviour they lead to.
 */
package jp.co.prinonix.alc_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import breathalyzer.Breathalyzer;

import java.util.Collections;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import jp.co.prinonix.alc_mobile.menu.MenuListActivity;
import jp.co.prinonix.alc_mobile.menu.measure.SetCameraActivity;
import jp.co.prinonix.alc_mobile.menu.others.SetPasswordActivity;

/** The settings behind the password: the gate, the menus and the screens that they open (issue 11). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void setUp() {
        Host.phone(Host.PERMISSIONS);
    }

    /** The start screen as the launcher reaches it. */
    private static Activity startScreen() {
        // The start screen that opens on ACTION_MAIN is reached through the launcher activity; the
        // screen it starts is the one returned.
        Host.start(ALC_MobileActivity.class, new Intent(Intent.ACTION_MAIN));
        return Host.next();
    }

    /** Options menu "Settings", the password typed in the dialog, its button: the screen that opens, or null. */
    private static Activity gate(Activity start, String password) {
        // 2 is the options-menu item id of the settings entry; it opens a dialog with a password
        // field.
        shadowOf(start).clickMenuItem(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.EditTextPass)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A wrong password opens nothing, and the tests assert that this returns null.
        return Host.next();
    }

    /** Taps the given rows of the screens' lists one after another: the screen that the last tap opens. */
    private static Activity open(Activity screen, int... rows) {
        for (int row : rows) {
            // The row number is passed both as position and as id; no view is needed for the click
            // listener here.
            list(screen).performItemClick(null, row, row);
            // Each tap must start the next screen, which then becomes the one whose list is tapped
            // next.
            screen = Host.next();
        }
        return screen;
    }

    private static ListView list(Activity screen) {
        // Settings screens use one of four list ids; the first one found on the screen is used,
        // and null is returned when none is there.
        for (int id : new int[] {R.id.ListViewMenu, R.id.ListViewAddr, R.id.ListViewMail, R.id.ListViewMailer}) {
            if (screen.findViewById(id) != null) {
                return screen.findViewById(id);
            }
        }
        return null;
    }

    /** The rows that a screen's list shows, one a line, each row's texts joined by " | ". */
    private static String rows(Activity screen) {
        ListView list = list(screen);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row's view through the adapter itself, so the text is what the list
            // would draw, without needing a layout pass.
            out.append(texts(list.getAdapter().getView(i, null, list), new StringBuilder())).append('\n');
        }
        return out.toString();
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // Only visible TextViews with text count, so hidden labels and empty fields do not change
        // the compared strings. The separator goes in front of every text but the first.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        // Descends depth first into ViewGroups, so texts come out in layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static String dialogText() {
        // Idling first lets a dialog that a click posted actually show before the latest dialog is
        // taken.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The app's message dialogs carry their text in a custom view, not in the AlertDialog
        // message.
        TextView text = dialog.findViewById(R.id.message_dialog_content);
        return text.getText().toString();
    }

    /** The latest dialog's positive button. */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the app's Bluetooth threads until done holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s, idling the main looper each round so results
        // posted by background threads get handled.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Fails if the condition still does not hold when the wait runs out.
        assertTrue(done.getAsBoolean());
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static SharedPreferences prefs() {
        // Mode 0 is the private mode; every setting checked here lives in this one preferences
        // file.
        return Host.app().getSharedPreferences("alc_setting", 0);
    }

    private static String text(int id) {
        return Host.app().getString(id);
    }

    @Test
    public void passwordGatesTheMenuAndCanBeChanged() {
        Activity start = startScreen();
        // The wrong password keeps the start screen open; the default 12345678 opens the menu and
        // finishes the start screen.
        assertNull(gate(start, "87654321"));
        assertFalse(start.isFinishing());
        Activity menu = gate(start, "12345678");
        assertTrue(menu instanceof MenuListActivity);
        assertTrue(start.isFinishing());

        // Menu row 3 then row 1 opens the password change screen.
        Activity screen = open(menu, 3, 1);
        assertTrue(screen instanceof SetPasswordActivity);
        click(screen, R.id.ButtonDecision);
        // Both fields empty gives a toast, not a dialog.
        assertEquals(text(R.string.toast_msg_set_pass_err), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.EditTextPass1, "abcdefgh");
        type(screen, R.id.EditTextPass2, "abcdefgX");
        click(screen, R.id.ButtonDecision);
        assertEquals(text(R.string.dialog_set_password_input_err), dialogText());
        type(screen, R.id.EditTextPass1, "abcdefg");
        type(screen, R.id.EditTextPass2, "abcdefg");
        click(screen, R.id.ButtonDecision);
        // Seven characters are refused with a length error, while eight in the next step are
        // accepted.
        assertEquals(text(R.string.dialog_set_password_length_err), dialogText());
        // The default in this lookup equals the old password, so the assertion holds only if the
        // seven-character one was not stored.
        assertEquals("12345678", prefs().getString("SET_PASSWORD", "12345678"));
        type(screen, R.id.EditTextPass1, "abcdefgh");
        type(screen, R.id.EditTextPass2, "abcdefgh");
        click(screen, R.id.ButtonDecision);
        assertEquals(text(R.string.dialog_set_password), dialogText());
        assertEquals("abcdefgh", prefs().getString("SET_PASSWORD", null));
        ok();
        // Confirming the success dialog closes the screen.
        assertTrue(screen.isFinishing());

        start = startScreen();
        // After the change, the old password is refused and the new one opens the menu.
        assertNull(gate(start, "12345678"));
        assertTrue(gate(start, "abcdefgh") instanceof MenuListActivity);
    }

    @Test
    public void communicationSettingsAreSavedAndShownAgain() {
        // The account shows up as a sender choice, and the resolve info as a mail app for mailto:
        // intents.
        shadowOf(AccountManager.get(Host.app())).addAccount(new Account("driver@gmail.example", "com.google"));
        ResolveInfo mailer = new ResolveInfo();
        mailer.activityInfo = new ActivityInfo();
        mailer.activityInfo.packageName = "com.example.mail";
        mailer.activityInfo.name = "com.example.mail.Compose";
        mailer.activityInfo.applicationInfo = new ApplicationInfo();
        mailer.nonLocalizedLabel = "Mailer";
        shadowOf(Host.app().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailer);
        Activity menu = gate(startScreen(), "12345678");

        // the five destinations: menu row 0, then the slot; an address that is not ASCII is refused
        for (int slot = 0; slot < 5; slot++) {
            Activity detail = open(menu, 0, 0, slot);
            type(detail, R.id.EditTextSendName, "Name" + slot);
            // The "ｅ" is a full-width letter, and the address is refused with the toast about
            // two-byte characters.
            type(detail, R.id.EditTextSendAddr, "to" + slot + "@ｅxample.jp");
            click(detail, R.id.ButtonDecision);
            assertEquals(text(R.string.toast_msg_set_2byte_char_err), ShadowToast.getTextOfLatestToast());
            assertFalse(detail.isFinishing());
            type(detail, R.id.EditTextSendAddr, "to" + slot + "@example.jp");
            click(detail, R.id.ButtonDecision);
            assertTrue(detail.isFinishing());
            // Slots count from 0 here, but the keys are numbered from 1, so slot 0 is
            // SET_SEND_NAME1.
            assertEquals("Name" + slot, prefs().getString("SET_SEND_NAME" + (slot + 1), null));
            assertEquals("to" + slot + "@example.jp", prefs().getString("SET_SEND_ADDR" + (slot + 1), null));
        }
        // The destination list shows each slot's name after its circled number string.
        assertEquals(text(R.string.circle_1) + "Name0\n" + text(R.string.circle_2) + "Name1\n" + text(R.string.circle_3)
                + "Name2\n" + text(R.string.circle_4) + "Name3\n" + text(R.string.circle_5) + "Name4\n", rows(open(menu, 0, 0)));
        assertEquals("to3@example.jp", ((EditText) open(menu, 0, 0, 3).findViewById(R.id.EditTextSendAddr)).getText().toString());

        // the sender: the typed address (row 0, its Change button), then a Google account (row 1)
        Activity from = open(menu, 0, 1);
        String change = " | " + text(R.string.btn_change);
        assertEquals(text(R.string.input_addr) + change + "\ndriver@gmail.example\n", rows(from));
        ListView fromList = list(from);
        // The Change button sits inside row 0; its dialog takes an address that ok() confirms.
        fromList.getAdapter().getView(0, null, fromList).findViewById(R.id.ButtonChange).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.EditTextAddr)).setText("me@example.jp");
        ok();
        assertEquals("me@example.jp", prefs().getString("SET_USER_ADDR", null));
        // A typed address is saved both as the user's own address and as the current sender.
        assertEquals("me@example.jp", prefs().getString("SET_FROM_ADDR", null));
        assertEquals("me@example.jp" + change + "\ndriver@gmail.example\n", rows(from));
        list(from).performItemClick(null, 1, 1);
        // Tapping the account row makes it the sender, while SET_USER_ADDR keeps the typed one.
        assertEquals("driver@gmail.example", prefs().getString("SET_FROM_ADDR", null));

        // the server URLs
        Activity urls = open(menu, 0, 2);
        int[] fields = {R.id.EditTextPriUrl, R.id.EditTextSecUrl, R.id.EditTextTertUrl, R.id.EditTextTertSentAddr};
        String[] values = {"http://127.0.0.1:1/a.cgi", "http://127.0.0.1:2/b.cgi", "http://127.0.0.1:3/c.cgi", "c@example.jp"};
        // The fourth field is an address rather than a URL, but it is saved with the three URLs by
        // the same button.
        for (int i = 0; i < 4; i++) {
            type(urls, fields[i], values[i]);
        }
        click(urls, R.id.ButtonDecision);
        assertEquals(text(R.string.dialog_set_url), dialogText());
        ok();
        assertTrue(urls.isFinishing());
        urls = open(menu, 0, 2);
        String[] keys = {"PRI_URL", "SEC_URL", "TERT_URL", "TERT_SEND_ADDR"};
        for (int i = 0; i < 4; i++) {
            assertEquals(values[i], prefs().getString(keys[i], null));
            // Each value is checked in preferences and again in the field of the reopened screen.
            assertEquals(values[i], ((EditText) urls.findViewById(fields[i])).getText().toString());
        }

        // the mail app: its label, package and class; a mail app still installed stays chosen
        Activity mailers = open(menu, 0, 3);
        // The first row is the "none" choice; the fake mail app follows as row 1.
        assertEquals(text(R.string.no_specify) + "\nMailer\n", rows(mailers));
        list(mailers).performItemClick(null, 1, 1);
        assertEquals("Mailer", prefs().getString("SET_MAILER_NAME", null));
        assertEquals("com.example.mail", prefs().getString("SET_MAILER_PKG", null));
        assertEquals("com.example.mail.Compose", prefs().getString("SET_MAILER_CLS", null));
        mailers = open(menu, 0, 3);
        ListView mailerList = list(mailers);
        // On reopening, the saved mail app is still installed and shown checked, and its package
        // stays saved.
        assertTrue(((CheckedTextView) mailerList.getAdapter().getView(1, null, mailerList).findViewById(R.id.TextViewItem)).isChecked());
        assertEquals("com.example.mail", prefs().getString("SET_MAILER_PKG", null));

        // HTTP or mail
        Activity sendType = open(menu, 0, 4);
        click(sendType, R.id.RadioButtonMail);
        // Leaving through Back is what saves the radio choice, stored as the radio button's id.
        click(sendType, R.id.ButtonBack);
        assertEquals(R.id.RadioButtonMail, prefs().getInt("SET_SEND_TYPE", 0));

        // The communication menu shows the current choice after " | - " for sender, mail app and
        // send type only; the other rows show just their titles.
        assertEquals(text(R.string.set_com_menu_send_to) + "\n" + text(R.string.set_com_menu_send_from) + " | - driver@gmail.example\n"
                + text(R.string.set_com_menu_connect_url) + "\n" + text(R.string.set_com_menu_mailer) + " | - Mailer\n"
                + text(R.string.set_com_menu_send_type) + " | - " + text(R.string.mail) + "\n", rows(open(menu, 0)));
    }

    /** The progress bar's step count on a measurement screen. */
    private static int steps(Activity screen) {
        // The bar's first child holds one child view per step, so its child count is the number of
        // steps.
        return ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.LinearLayoutBar)).getChildAt(0)).getChildCount();
    }

    @Test
    public void measurementSettingsAreSavedShownAndRead() throws Exception {
        // Integer preferences are given as raw resource id values, which the table rows below also
        // replace.
        Host.settings("SET_COM_SPECIFY", 2131165250, "SET_ENC_Y_N", 2131165253);
        Activity menu = gate(startScreen(), "12345678");
        // rows from the measurement menu (menu row 2) → the choice → its key and value → the text its menu shows
        Object[][] table = {
                {new int[] {0, 0}, R.id.RadioButtonOutCam, "SET_CAM_TYPE", R.id.RadioButtonUseOutCam, R.string.out_cam},
                {new int[] {0, 1}, R.id.RadioButtonComYes, "SET_INCAM_ROTATE", "y", R.string.rotate_yes},
                {new int[] {0, 2}, R.id.RadioButtonComMode1, "SET_CAM_MODE", "camera_mode_1", R.string.camera_mode_1},
                {new int[] {1}, R.id.RadioButtonDoEncode, "SET_ENC_Y_N", R.id.RadioButtonUsePrivateEnc, R.string.do_encode},
                {new int[] {2}, R.id.RadioButtonComNo, "SET_ID_INPUT", "n", R.string.input_no},
                {new int[] {3}, R.id.RadioButtonComYes, "SET_COM_SPECIFY", R.id.input_forced, R.string.com_yes},
                {new int[] {4}, R.id.RadioButtonComGpsCoarse, "SET_GPS_GET", "coarse", R.string.gps_coarse},
                {new int[] {5}, R.id.RadioButtonComNo, "SET_CAMERA_TEXT_DISP", "n", R.string.disp_no},
                {new int[] {6}, R.id.RadioButtonComUnit2, "SET_UNIT_TYPE", "%BAC", R.string.alcohol_val_bac},
                {new int[] {7}, R.id.RadioButtonComNo, "SET_MAIL_TEXT_SERIAL", "n", R.string.add_no},
                {new int[] {8, 0}, R.id.RadioButtonAppLinkOn, "SET_APPLINK_LIMIT", "on", R.string.applink_limit_on},
                {new int[] {8, 1}, R.id.RadioButtonMailTextShow, "SET_MAIL_TEXT_LINK_INFO", "show", R.string.mail_text_link_info_show},
        };
        // Each row: the path below menu row 2, the radio button to click, the key and the value it
        // saves, and the string the menu then shows.
        for (Object[] row : table) {
            int[] path = (int[]) row[0];
            // Row 2 of the main menu goes in front of the path. For {0, 1} the taps are 2, 0, 1,
            // and 2, 0 reopens the screen that lists that setting.
            int[] rows = new int[path.length + 1];
            rows[0] = 2;
            System.arraycopy(path, 0, rows, 1, path.length);
            Activity screen = open(menu, rows);
            click(screen, (Integer) row[1]);
            click(screen, R.id.ButtonBack);
            assertTrue(screen.isFinishing());
            // Integer values are read with getInt and others with getString, so a value saved with
            // the wrong type fails the comparison.
            Object saved = row[3] instanceof Integer ? prefs().getInt((String) row[2], 0) : prefs().getString((String) row[2], null);
            assertEquals(row[2].toString(), row[3], saved);
            String shown = rows(open(menu, java.util.Arrays.copyOf(rows, rows.length - 1))).split("\n")[path[path.length - 1]];
            assertTrue(shown, shown.endsWith("- " + text((Integer) row[4])));
            // Opening the setting screen again must show the saved choice checked.
            assertTrue(row[2].toString(), ((RadioButton) open(menu, rows).findViewById((Integer) row[1])).isChecked());
        }

        // the start screen follows ID input and destination choice; the progress bar, the model and GPS
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // With ID input off and destination choice on, leaving the menu offers the address
        // selection screen, whose progress bar has 6 steps.
        assertTrue(dialogText().contains(text(R.string.title_sel_address)));
        ok();
        Activity start = Host.next();
        assertTrue(start instanceof SelAddressActivity);
        assertEquals(6, steps(start));
        // measuring only when started from another app: the device's "ready" is refused
        list(start).performItemClick(null, 0, 0);
        Activity wait = Host.next();
        assertTrue(wait instanceof ConfirmBTActivity);
        // The fake device announces it is ready. The table left SET_APPLINK_LIMIT on, so the app
        // answers with the dialog saying that measuring starts from another app.
        Breathalyzer.connectTo(Host.app()).send(Breathalyzer.READY);
        await(() -> dialogText().equals(text(R.string.dialog_measurement_from_other_app)));
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the object's own class, so each name must be declared on
        // the runtime class passed in.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void modelAndBluetoothSecurityAreSavedAndRead() throws Exception {
        Host.settings("SET_ID_INPUT", "n", "SET_COM_SPECIFY", 2131165250, "SET_GPS_GET", "n");
        Activity menu = gate(startScreen(), "12345678");
        Activity screen = open(menu, 3, 2);
        click(screen, R.id.RadioButtonComYes);
        click(screen, R.id.ButtonBack);
        // Choosing Yes on the model screen saves the ALC_Mobile name, and the others menu shows it
        // as the current choice.
        assertEquals(text(R.string.alc_mobile), prefs().getString("SET_MOBILE_TYPE", null));
        assertTrue(rows(open(menu, 3)).contains(text(R.string.set_menu_others_mobile) + " | - " + text(R.string.alc_mobile) + "\n"));
        screen = open(menu, 3, 3);
        click(screen, R.id.RadioButtonComNo);
        click(screen, R.id.ButtonBack);
        // The default of 1 in this lookup means 0 can only come from the No choice being stored.
        assertEquals(0, prefs().getInt("SET_SECURITY_TYPE", 1));
        assertTrue(((RadioButton) open(menu, 3, 3).findViewById(R.id.RadioButtonComNo)).isChecked());

        // the start screen for ALC_Mobile: six steps without location (ALC_Mobile2 has five); insecure listening
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // With ID input, destination choice and GPS off, leaving the menu goes to the Bluetooth
        // confirmation screen.
        assertTrue(dialogText().contains(text(R.string.title_confirm_bt)));
        ok();
        Activity start = Host.next();
        assertTrue(start instanceof ConfirmBTActivity);
        assertEquals(6, steps(start));
        // Reaches into the app's Bluetooth client down to the platform socket it listens on.
        Object server = field(field(((ALC_MobileApp) Host.app()).bluetoothClient, "acceptThread"), "serverSocket");
        // false in mAuth means the listening socket was made without authentication, which follows
        // the security choice of No.
        assertEquals(false, field(field(server, "mSocket"), "mAuth"));
    }

    @Test
    public void bluetoothListScansPairsAndConnects() throws InterruptedException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice paired = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(paired).setName("ALC paired");
        // With one bonded device, the list first shows that device alone.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(paired)));
        Activity list = open(gate(startScreen(), "12345678"), 1);
        assertEquals("ALC paired | 00:11:22:33:44:55\n", rows(list));

        // a scan: the paired devices, then each device found
        click(list, R.id.ButtonReSearch);
        assertEquals(text(R.string.dialog_search_prepare), dialogText());
        ok();
        assertTrue(adapter.isDiscovering());
        BluetoothDevice found = adapter.getRemoteDevice("66:55:44:33:22:11");
        shadowOf(found).setName("ALC found");
        Host.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        // The progress text counts the paired device plus the one just found, 2.
        assertEquals(text(R.string.dialog_search_bluetooth) + "\n2" + text(R.string.hit_cnt), dialogText());
        Dialog progress = ShadowDialog.getLatestDialog();
        adapter.cancelDiscovery();
        // The discovery-finished broadcast closes the progress dialog, and the list then holds
        // both devices in the order they came.
        Host.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isShowing());
        assertEquals("ALC paired | 00:11:22:33:44:55\nALC found | 66:55:44:33:22:11\n", rows(list));

        // pairing the device found: the bond, once made, closes the list
        list(list).performItemClick(null, 1, 1);
        assertEquals("ALC found\n「66:55:44:33:22:11」" + text(R.string.dialog_pairing), dialogText());
        // Makes the coming bond request succeed; the screen then waits for the bond state
        // broadcast.
        shadowOf(found).setCreatedBond(true);
        ok();
        assertEquals(text(R.string.dialog_connecting), dialogText());
        Host.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, found)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        ShadowLooper.idleMainLooper();
        // The BOND_BONDED broadcast for the found device closes the list.
        assertTrue(list.isFinishing());

        // from a start screen's options menu: it scans at once; a tap connects and the start screen comes back
        Activity start = startScreen();
        // Item 6 of the start screen's options menu opens the list, and a scan starts without
        // asking first.
        shadowOf(start).clickMenuItem(6);
        list = Host.next();
        assertTrue(adapter.isDiscovering());
        list(list).performItemClick(null, 0, 0);
        Activity connecting = list;
        // Connecting happens off the main thread, so the test waits until the list closes and then
        // expects the ID input screen.
        await(connecting::isFinishing);
        assertTrue(Host.next() instanceof InputIDActivity);
    }

    @Test
    @Config(qualifiers = "ja")
    public void appInfoAndContactShowTheirTextsAndLeadBack() throws Exception {
        Activity start = startScreen();
        shadowOf(start).clickMenuItem(3);
        Activity contact = Host.next();
        // The Japanese contact text is HTML; the phone field shows its plain rendered form.
        assertEquals(Html.fromHtml(text(R.string.msg_contact4), 0).toString(),
                ((TextView) contact.findViewById(R.id.TextViewTel)).getText().toString());
        click(contact, R.id.ButtonBack);
        start = Host.next();
        // Back from the contact screen starts the ID input screen again rather than returning to
        // the previous instance.
        assertTrue(start instanceof InputIDActivity);

        // app info, from the start screen and from a settings screen, leads back to where it was opened
        String version = Host.app().getPackageManager().getPackageInfo(Host.app().getPackageName(), 0).versionName;
        // Settings menu row 2 then row 0 opens the camera settings, whose options menu item 5
        // opens app info.
        Activity camera = open(gate(start, "12345678"), 2, 0);
        shadowOf(camera).clickMenuItem(5);
        Activity info = Host.next();
        // The info text is the fixed message followed by the package's versionName.
        assertEquals(text(R.string.msg_app_info) + version, ((TextView) info.findViewById(R.id.TextViewInfo)).getText().toString());
        click(info, R.id.ButtonBack);
        // Back from app info returns to the screen it was opened from, here the camera settings.
        assertTrue(Host.next() instanceof SetCameraActivity);
    }
}
