package jp.co.prinonix.alc_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import jp.co.prinonix.alc_mobile.menu.MenuListActivity;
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
        Host.start(ALC_MobileActivity.class, new Intent(Intent.ACTION_MAIN));
        return Host.next();
    }

    /** Options menu "Settings", the password typed in the dialog, its button: the screen that opens, or null. */
    private static Activity gate(Activity start, String password) {
        shadowOf(start).clickMenuItem(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.EditTextPass)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return Host.next();
    }

    /** Taps the given rows of the screens' lists one after another: the screen that the last tap opens. */
    private static Activity open(Activity screen, int... rows) {
        for (int row : rows) {
            list(screen.getWindow().getDecorView()).performItemClick(null, row, row);
            screen = Host.next();
        }
        return screen;
    }

    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The rows that a screen's list shows, one a line, each row's texts joined by " | ". */
    private static String rows(Activity screen) {
        ListView list = list(screen.getWindow().getDecorView());
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(texts(list.getAdapter().getView(i, null, list), new StringBuilder())).append('\n');
        }
        return out.toString();
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static String dialogText() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.message_dialog_content);
        return text.getText().toString();
    }

    /** The latest dialog's positive button. */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static SharedPreferences prefs() {
        return Host.app().getSharedPreferences("alc_setting", 0);
    }

    private static String text(int id) {
        return Host.app().getString(id);
    }

    @Test
    public void passwordGatesTheMenuAndCanBeChanged() {
        Activity start = startScreen();
        assertNull(gate(start, "87654321"));
        assertTrue(!start.isFinishing());
        Activity menu = gate(start, "12345678");
        assertTrue(menu instanceof MenuListActivity);
        assertTrue(start.isFinishing());

        Activity screen = open(menu, 3, 1);
        assertTrue(screen instanceof SetPasswordActivity);
        click(screen, R.id.ButtonDecision);
        assertEquals(text(R.string.toast_msg_set_pass_err), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.EditTextPass1, "abcdefgh");
        type(screen, R.id.EditTextPass2, "abcdefgX");
        click(screen, R.id.ButtonDecision);
        assertEquals(text(R.string.dialog_set_password_input_err), dialogText());
        type(screen, R.id.EditTextPass1, "abcdefg");
        type(screen, R.id.EditTextPass2, "abcdefg");
        click(screen, R.id.ButtonDecision);
        assertEquals(text(R.string.dialog_set_password_length_err), dialogText());
        assertEquals("12345678", prefs().getString("SET_PASSWORD", "12345678"));
        type(screen, R.id.EditTextPass1, "abcdefgh");
        type(screen, R.id.EditTextPass2, "abcdefgh");
        click(screen, R.id.ButtonDecision);
        assertEquals(text(R.string.dialog_set_password), dialogText());
        assertEquals("abcdefgh", prefs().getString("SET_PASSWORD", null));
        ok();
        assertTrue(screen.isFinishing());

        start = startScreen();
        assertNull(gate(start, "12345678"));
        assertTrue(gate(start, "abcdefgh") instanceof MenuListActivity);
    }
}
