/*
 * Drives the history feature from the start screen's options menu. Measurement records are written
 * straight into the database with SendDataHelper, then the list, the detail screen and the resend
 * are checked. Screens are reached as the app chains them through Host, and dialogs are read
 * through Robolectric shadows. The resend tests run a local mail CGI server whose mailbox is a
 * temporary folder. Uploads finish on a separate thread, so those tests poll or join while idling
 * the main looper. Each test that starts the server stops it in a finally block.
 */
package jp.co.prinonix.alc_mobile.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import jp.co.prinonix.alc_mobile.ALC_MobileActivity;
import jp.co.prinonix.alc_mobile.ALC_MobileApp;
import jp.co.prinonix.alc_mobile.Host;
import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.database.SendDataHelper;
import jp.co.prinonix.alc_mobile.message.SerialGenerator;
import jp.co.prinonix.alc_mobile.model.MeasurementRecord;
import mailcgi.MailCgiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** History (issue 12): the list from the start screen's options menu, the detail and the resend. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Holds the photo files made by record() and the server mailboxes; JUnit deletes it after each
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The start screen, reached as the app chains it. */
    private static Activity startScreen() {
        // Permissions are granted, so the launch runs through without the permission dialog.
        Host.phone(Host.PERMISSIONS);
        Activity screen = Host.start(ALC_MobileActivity.class, new Intent(Intent.ACTION_MAIN));
        // Host.next() returns null once no further screen was started, so screen ends as the last
        // one in the chain.
        for (Activity next; (next = Host.next()) != null; ) {
            screen = next;
        }
        return screen;
    }

    /**
     * Builds the screen's options menu into a RoboMenu and selects the item with the given id,
     * failing the test if that item is disabled.
     */
    private static void menu(Activity screen, int id) {
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(id);
        assertTrue(item.isEnabled());
        screen.onOptionsItemSelected(item);
    }

    /**
     * Saves one record with fixed values except the date, ID and send status, plus a real 64×48
     * JPEG as its photo, so the detail screen and the upload have an image to show and send. The
     * date is also the key the detail screen is opened by, as HIST_KEY.
     */
    private MeasurementRecord record(String date, String id, int sendStat) throws Exception {
        MeasurementRecord rec = new MeasurementRecord();
        rec.date = date;
        rec.id = id;
        rec.val = "0.150";
        rec.latitude = "35.5";
        rec.longitude = "139.75";
        rec.address = "Tokyo Chiyoda";
        rec.measureNum = "2";
        rec.serial = "SN-77";
        rec.sentToNo = 1;
        rec.sendType = R.id.RadioButtonHttp;
        rec.sendStat = sendStat;
        rec.unitType = "mg/L";
        File photo = tmp.newFile(id + ".jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        rec.photoPath = photo.getPath();
        SendDataHelper helper = new SendDataHelper(Host.app());
        helper.saveRecord(rec);
        helper.close();
        return rec;
    }

    private static int icon(ImageView view) {
        // Returns the resource ID the drawable was made from, so status icons can be compared with
        // R.drawable constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the detail of the list's row at position (newest first). */
    private Activity detail(int position) {
        Activity start = startScreen();
        // Option item 4 opens the history list; the main looper is idled before the click so the
        // rows exist to be clicked.
        menu(start, 4);
        HistoryListActivity list = (HistoryListActivity) Host.next();
        ListView rows = list.findViewById(R.id.ListViewHistory);
        ShadowLooper.idleMainLooper();
        // The position doubles as the row ID passed to the click; with the list newest first,
        // position 0 is the latest date.
        rows.performItemClick(rows.getChildAt(position), position, position);
        return Host.next();
    }

    @Test
    public void listShowsNewestFirstWithStatusOrNoHistoryDialog() throws Exception {
        Activity start = startScreen();
        menu(start, 4);
        // With no records, the menu shows the no-history dialog and starts no activity.
        assertEquals(start.getString(R.string.dialog_no_history), latestMessage());
        assertEquals(null, shadowOf(Host.app()).getNextStartedActivity());

        // Send statuses 1, 2 and 4 are expected as the blue, red and black icons; the list shows
        // the records newest first, the reverse of the order written here.
        record("2026/12/01 08:00:00", "A001", 1);
        record("2026/12/02 09:30:00", "A002", 2);
        record("2026/12/03 10:45:00", "A003", 4);
        menu(start, 4);
        Activity list = Host.next();
        ListView rows = list.findViewById(R.id.ListViewHistory);
        ShadowLooper.idleMainLooper();
        assertEquals(3, rows.getCount());
        String[] ids = {"A003", "A002", "A001"};
        // Dates are stored as yyyy/MM/dd HH:mm:ss and shown reformatted, for example 2026/12/03
        // 10:45:00 as Dec. 3, 2026 10:45:00.
        String[] dates = {"Dec. 3, 2026 10:45:00", "Dec. 2, 2026 09:30:00", "Dec. 1, 2026 08:00:00"};
        int[] icons = {R.drawable.img_round_black, R.drawable.img_round_red, R.drawable.img_round_blue};
        for (int i = 0; i < 3; i++) {
            assertEquals(ids[i], ((TextView) rows.getChildAt(i).findViewById(R.id.TextViewID)).getText().toString());
            assertEquals(dates[i], ((TextView) rows.getChildAt(i).findViewById(R.id.TextViewDate)).getText().toString());
            assertEquals(icons[i], icon(rows.getChildAt(i).findViewById(R.id.ImageViewIcon)));
        }
    }

    @Test
    public void detailShowsTheRecordOrItsSerialCode() throws Exception {
        record("2026/12/01 08:00:00", "A001", 1);
        record("2026/12/02 09:30:00", "A002", 2);
        // Row 0 is A002, the newer of the two records.
        Activity detail = detail(0);
        assertEquals("2026/12/02 09:30:00", text(detail, R.id.TextViewDate));
        assertEquals("A002", text(detail, R.id.TextViewID));
        // With encoding left as startScreen set it up, the value field shows the serial code that
        // SerialGenerator builds from the date and value, four groups of four digits, instead of
        // 0.150.
        String serial = new SerialGenerator().buildSerial("2026/12/02 09:30:00", "0.150");
        assertTrue(serial.matches("\\d{4}-\\d{4}-\\d{4}-\\d{4}"));
        assertEquals(serial, text(detail, R.id.TextViewVal));
        assertEquals("2", text(detail, R.id.TextViewCnt));
        assertEquals("SN-77", text(detail, R.id.TextViewSerial));
        // Coordinates are shown as degrees.minutes.seconds. Here 35.5 gives 35 degrees and 0.5 ×
        // 60 = 30 minutes, and 139.75 gives 139 degrees and 0.75 × 60 = 45 minutes, both with 0
        // seconds.
        assertEquals("35.30.0", text(detail, R.id.TextViewLati));
        assertEquals("139.45.0", text(detail, R.id.TextViewLong));
        assertEquals("Tokyo Chiyoda", text(detail, R.id.TextViewAddress));
        // sendType RadioButtonHttp shows as http2, and sendStat 2 shows the fail text and the same
        // red icon as its list row.
        assertEquals(detail.getString(R.string.http2), text(detail, R.id.TextViewSendType));
        assertEquals(detail.getString(R.string.send_stat_fail), text(detail, R.id.TextViewSendStat));
        assertEquals(R.drawable.img_round_red, icon(detail.findViewById(R.id.ImageViewIcon)));
        assertNotNull(((ImageView) detail.findViewById(R.id.ImageViewPhoto)).getDrawable());

        // encoding off (SetEncodeActivity's value for Don't encode): the value with its unit
        Host.settings("SET_ENC_Y_N", 2131165253);
        ((ALC_MobileApp) Host.app()).deviceSettings = null;
        // Opened directly with HIST_KEY holding the stored date, skipping the list; after
        // deviceSettings was set to null, this screen shows the plain value with its unit.
        detail = Host.start(HistoryDetailActivity.class,
                new Intent(Host.app(), HistoryDetailActivity.class).putExtra("HIST_KEY", "2026/12/01 08:00:00"));
        assertEquals("0.150mg/L", text(detail, R.id.TextViewVal));

        detail = Host.start(HistoryDetailActivity.class,
                new Intent(Host.app(), HistoryDetailActivity.class).putExtra("HIST_KEY", "2026/11/30 00:00:00"));
        // performClick returns false when no click listener is attached, so a detail screen opened
        // for a date with no record leaves the send button without one.
        assertFalse("no record, nothing to send", detail.findViewById(R.id.ButtonSend).performClick());
    }

    @Test
    public void resendByHttpAndByMail() throws Exception {
        // Each mail the server receives is stored under this folder, and server.mails() lists
        // them.
        MailCgiServer server = new MailCgiServer(tmp.newFolder("mailbox"));
        try {
            // Only the primary URL is set, to the local server, with encoding off, so the mail is
            // expected to carry the plain value 0.150.
            Host.settings("PRI_URL", server.url(), "SET_SEND_ADDR1", "boss@example.com", "SET_ENC_Y_N", 2131165253);
            record("2026/12/02 09:30:00", "A002", 2);
            Activity detail = detail(0);

            detail.findViewById(R.id.ButtonSend).performClick();
            AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
            // The choice dialog preselects the record's own send type, http here.
            assertEquals(R.id.RadioButtonHttp, ((RadioGroup) shadowOf(choice).getView().findViewById(R.id.RadioGroupSend)).getCheckedRadioButtonId());
            choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            String done = detail.getString(R.string.dialog_send_done);
            // The upload finishes off the main thread. The loop polls up to 600 times at 50 ms, 30
            // seconds in all, and idles the main looper each time so the done dialog can appear.
            for (int i = 0; i < 600 && !done.equals(latestMessage()); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(done, latestMessage());
            assertEquals(1, server.mails().length);
            String mail = new String(Files.readAllBytes(server.mails()[0].toPath()), "UTF-8");
            // The server stores the photo beside the mail text under the same name, with .jpg in
            // place of .txt.
            assertTrue(new File(server.mails()[0].getPath().replace(".txt", ".jpg")).length() > 0);
            assertTrue(mail, mail.contains("TO: boss@example.com") && mail.contains("A002") && mail.contains("0.150"));

            detail.findViewById(R.id.ButtonSend).performClick();
            choice = ShadowAlertDialog.getLatestAlertDialog();
            ((RadioGroup) shadowOf(choice).getView().findViewById(R.id.RadioGroupSend)).check(R.id.RadioButtonMail);
            choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            Intent mailIntent = shadowOf(detail).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, mailIntent.getAction());
            assertEquals("boss@example.com", mailIntent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertTrue(mailIntent.getStringExtra(Intent.EXTRA_TEXT).contains("A002"));
            assertTrue(mailIntent.getStringExtra(Intent.EXTRA_SUBJECT).contains("0.150"));
            assertEquals("image/jpg", mailIntent.getType());
            assertNotNull((Uri) mailIntent.getParcelableExtra(Intent.EXTRA_STREAM));
        } finally {
            server.stop();
        }
    }

    /** Cancel while the main server keeps the app waiting: the sub server gets nothing. */
    @Test
    public void cancelledResendGoesToNoOtherServer() throws Exception {
        MailCgiServer server = new MailCgiServer(tmp.newFolder("mailbox"));
        // The socket is bound but never accepts, so the app's connection waits in its backlog with
        // no answer, and the upload to the primary URL stalls; try-with-resources closes it
        // afterwards.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // The secondary URL is the mail server, which would receive the upload if the app went
            // on to the sub server.
            Host.settings("PRI_URL", "http://127.0.0.1:" + silent.getLocalPort() + "/", "SEC_URL", server.url(),
                    "SET_SEND_ADDR1", "boss@example.com", "SET_ENC_Y_N", 2131165253);
            record("2026/12/02 09:30:00", "A002", 2);
            HistoryDetailActivity detail = (HistoryDetailActivity) detail(0);
            detail.findViewById(R.id.ButtonSend).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Host.uploadWaitingForAnswer returns the upload thread, which the test joins after
            // cancelling.
            Thread worker = Host.uploadWaitingForAnswer();
            // The result dialog's neutral button cancels; the worker must then end within the
            // 10-second join and leave the sub server's mailbox empty.
            detail.resultDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            ShadowLooper.idleMainLooper();
            worker.join(10000);
            assertTrue(!worker.isAlive());
            assertEquals(0, server.mails().length);
        } finally {
            server.stop();
        }
    }

    /**
     * Returns the message text of the latest alert dialog, or an empty string when there is none,
     * it is closed or it lacks that view, so callers compare strings without null checks.
     */
    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.message_dialog_content);
        return message == null ? "" : message.getText().toString();
    }
}
