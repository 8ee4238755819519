/*
 * Drives the measurement's last steps in Robolectric: GetGpsActivity fills the record's position
 * and address, then ResultSendActivity either posts it to the URLs PRI_URL then SEC_URL or hands
 * it to a mail app. Every test starts from the record that setUp places in the app's launchParams,
 * with a JPEG on disk and send status 4. The HTTP tests run a local MailCgiServer and read the
 * mail files it stores. The outcome is read back through the status in the SendDataHelper history
 * row found by the record's date.
 */
package jp.co.prinonix.alc_mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import jp.co.prinonix.alc_mobile.database.SendDataHelper;
import jp.co.prinonix.alc_mobile.model.MeasurementRecord;
import mailcgi.MailCgiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Location and sending (issue 10): GetGpsActivity, then ResultSendActivity by HTTP or by a mail app. */
@RunWith(RobolectricTestRunner.class)
public class SendTest {
    /**
     * Created only by the HTTP tests and stopped in tearDown; it stays null when the result goes
     * to a mail app.
     */
    private MailCgiServer server;
    /**
     * A real JPEG in the app's files dir, so the HTTP upload and the mail attachment have bytes to
     * carry and compare.
     */
    private File photo;

    /** The Geocoder of a phone that knows the place of the fix (ShadowGeocoder answers only its own instance). */
    @Implements(Geocoder.class)
    public static class KnownPlace {
        /**
         * Replaces getFromLocation for every Geocoder the app creates, whatever the coordinates.
         * It returns one address, which the app joins from locality and admin area into
         * "Chiyoda,Tokyo".
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address place = new Address(Locale.US);
            place.setLocality("Chiyoda");
            place.setAdminArea("Tokyo");
            return Collections.singletonList(place);
        }
    }

    @Before
    public void setUp() throws IOException {
        Host.phone(Host.PERMISSIONS);
        photo = new File(Host.app().getFilesDir(), "20261216093000.jpg");
        // A 24×32 image is enough to make a valid JPEG file; its content is never checked, only
        // its bytes compared.
        ImageIO.write(new BufferedImage(24, 32, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        MeasurementRecord record = new MeasurementRecord();
        record.date = "2026/12/16 09:30:00";
        record.id = "A123";
        record.val = "0.150";
        record.serial = "SN0001";
        record.measureNum = "42";
        // Zero coordinates here; each test sets the position it needs, or lets GetGpsActivity fill
        // it.
        record.latitude = "0";
        record.longitude = "0";
        record.photoPath = photo.getPath();
        // Status before any send. The mail-app test expects it still to be 4 afterwards, while
        // HTTP sends move it to 1, 2 or 3.
        record.sendStat = 4;
        ((ALC_MobileApp) Host.app()).launchParams = record;
        // Mail is the default route; the HTTP tests switch SET_SEND_TYPE, and mail with its
        // address is what the subject and TO lines are checked against.
        Host.settings("SET_SEND_ADDR", "boss@example.com", "SET_CAMERA_TEXT_DISP", "n", "SET_SEND_TYPE", R.id.RadioButtonMail);
    }

    @After
    public void tearDown() {
        // Only the HTTP tests start a server, so the null check is needed for the others.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    @Config(shadows = KnownPlace.class)
    public void fixGivesPositionAndAddress() {
        GetGpsActivity gps = Host.start(GetGpsActivity.class, new Intent());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.6895);
        fix.setLongitude(139.6917);
        fix.setTime(System.currentTimeMillis());
        // Feeds the fix to the activity's LocationManager; the idle that follows delivers the
        // callback, which writes the record and opens the next screen.
        shadowOf(gps.getSystemService(LocationManager.class)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        MeasurementRecord record = record();
        // The coordinates are stored in the record as decimal strings, exactly as given.
        assertEquals("35.6895", record.latitude);
        assertEquals("139.6917", record.longitude);
        assertEquals("Chiyoda,Tokyo", record.address);
        assertTrue(Host.next() instanceof ResultSendActivity);
    }

    @Test
    public void noFixOffersToSendWithoutLocation() {
        LocationManager locations = Host.app().getSystemService(LocationManager.class);
        // With GPS off, the activity asks at once whether to go on without a location; its
        // positive button still leads to ResultSendActivity.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Host.start(GetGpsActivity.class, new Intent());
        assertEquals(Host.app().getString(R.string.dialog_title_gps_no_use), title(latestDialog()));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.next() instanceof ResultSendActivity);

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Host.start(GetGpsActivity.class, new Intent());
        // With GPS on, the neutral button of the waiting dialog gives up on the fix, and an error
        // dialog follows after the looper runs.
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Host.app().getString(R.string.dialog_title_gps_err), title(latestDialog()));

        GetGpsActivity gps = Host.start(GetGpsActivity.class, new Intent());
        AlertDialog waiting = latestDialog();
        // Runs the timeout task by hand 60 times, one per counted second, instead of waiting on a
        // real timer. After the idle, the waiting dialog must be closed and a new error dialog
        // shown.
        for (int second = 0; second < 60; second++) {
            new GpsTimeoutTask(gps).run();
        }
        ShadowLooper.idleMainLooper();
        assertTrue(!waiting.isShowing() && latestDialog() != waiting);
        assertEquals(Host.app().getString(R.string.dialog_title_gps_err), title(latestDialog()));
    }

    @Test
    public void httpSendKeepsTheMail() throws Exception {
        server = new MailCgiServer(new File(Host.app().getCacheDir(), "mailbox"));
        // Primary URL points at the working server and secondary at a port where nothing listens,
        // so only the first attempt is made.
        Host.settings("SET_SEND_TYPE", R.id.RadioButtonHttp, "PRI_URL", server.url(), "SEC_URL", refusedUrl());
        record().latitude = "35.6895";
        // A negative longitude checks that the sign survives the conversion below.
        record().longitude = "-0.5";
        record().address = "Chiyoda,Tokyo";
        ResultSendActivity send = sendOver();
        // Status 1 follows a send that the server accepted.
        assertEquals(1, sendStat());
        assertEquals(Host.app().getString(R.string.dialog_title_send_done), title(latestDialog()));
        assertEquals(1, server.mails().length);
        String mail = new String(Files.readAllBytes(server.mails()[0].toPath()), "UTF-8");
        assertTrue(mail, mail.contains("TO: boss@example.com\n"));
        assertTrue(mail, mail.contains("SUBJECT: [Alcohol Test Result] ID:A123 Result:0.150 Date:2026/12/16Time:09:30:00\n"));
        assertTrue(mail, mail.contains("LAT: 35.41.22.2\n") && mail.contains("Address\t: Chiyoda,Tokyo\r\n") && mail.endsWith("Measurement count\t: 42"));
        // -0.5° becomes -0.30.0: 0.5×60 = 30 minutes and no seconds, with the sign kept in front
        // of the degrees.
        assertTrue(mail, mail.contains("COUNT: 42\n") && mail.contains("LON: -0.30.0\n"));
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        // The server keeps the photo beside the mail under the same name, ending .jpg instead of
        // .txt.
        byte[] kept = Files.readAllBytes(new File(server.mails()[0].getPath().replace(".txt", ".jpg")).toPath());
        // Only the first jpeg.length bytes of the kept file are compared, so anything stored after
        // the photo does not fail the test.
        assertArrayEquals(jpeg, Arrays.copyOf(kept, jpeg.length));
        // No error dialog may have been made after a send that succeeded.
        assertNull(send.sendErrDialog);
    }

    @Test
    public void refusedPrimaryFallsBackThenAllRefusedIsAnError() throws Exception {
        server = new MailCgiServer(new File(Host.app().getCacheDir(), "mailbox"));
        // The primary is refused, so the one mail that arrives proves the send fell back to the
        // secondary.
        Host.settings("SET_SEND_TYPE", R.id.RadioButtonHttp, "PRI_URL", refusedUrl(), "SEC_URL", server.url());
        sendOver();
        assertEquals(1, sendStat());
        assertEquals(1, server.mails().length);

        Host.settings("SEC_URL", refusedUrl());
        ((ALC_MobileApp) Host.app()).deviceSettings = null;
        ResultSendActivity send = sendOver();
        // Status 2 follows when every URL refused the connection; the server still holds only the
        // mail from the first send.
        assertEquals(2, sendStat());
        assertTrue(send.sendErrDialog.isShowing());
        assertEquals(Host.app().getString(R.string.dialog_title_send_err), title(send.sendErrDialog));
        assertEquals(1, server.mails().length);
    }

    /** Cancel while the primary server keeps the app waiting: nothing more goes out, status 3 and the error dialog, shown once when the user leaves and comes back. */
    @Test
    public void cancelStopsTheSend() throws Exception {
        server = new MailCgiServer(new File(Host.app().getCacheDir(), "mailbox"));
        // This socket is bound with a backlog of 5 but never accepted from, so the app's
        // connection is queued and its request gets no answer, which keeps the worker waiting.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            Host.settings("SET_SEND_TYPE", R.id.RadioButtonHttp, "PRI_URL", "http://127.0.0.1:" + silent.getLocalPort() + "/", "SEC_URL", server.url());
            ActivityController<ResultSendActivity> screen = Robolectric.buildActivity(ResultSendActivity.class, new Intent()).setup();
            ResultSendActivity send = screen.get();
            // Returns the upload thread once it is blocked waiting for the answer, so the cancel
            // below hits a send in progress.
            Thread worker = Host.uploadWaitingForAnswer();
            // The neutral button of the progress dialog cancels; the idle runs what the click
            // posts on the main thread.
            send.progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            ShadowLooper.idleMainLooper();
            // Bounded wait: if cancelling did not end the worker, the next assertion fails instead
            // of the test hanging.
            worker.join(10000);
            assertTrue(!worker.isAlive() && send.sendErrDialog.isShowing());
            assertEquals(3, sendStat());
            // The secondary server got nothing, so the cancel also stopped the fallback.
            assertEquals(0, server.mails().length);
            // Leaving and coming back runs the activity's lifecycle again; the count below shows
            // the error dialog was not shown a second time.
            screen.pause().stop().restart().resume();
            String error = Host.app().getString(R.string.dialog_title_send_err);
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> title((AlertDialog) d).equals(error)).count());
        }
    }

    @Test
    public void mailAppGetsTheResult() {
        // With link info shown, the body ends with the record's appName and flag, as in "Link info
        // : App 1".
        Host.settings("SET_MAIL_TEXT_LINK_INFO", "show");
        record().latitude = "-35.5";
        record().longitude = "-0.25";
        record().address = "Tokyo";
        record().appName = "App";
        record().flag = "1";
        ResultSendActivity send = Host.start(ResultSendActivity.class, new Intent());
        // In mail mode the screen starts the mail app for a result, and that intent is read here
        // without any app being present.
        Intent mail = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"boss@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("[Alcohol Test Result] ID:A123 Result:0.150 Date:2026/12/16Time:09:30:00", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Same subject as over HTTP, but the body uses \n only. -35.5° becomes -35.30.0 and -0.25°
        // becomes -0.15.0, since 0.25×60 = 15 minutes.
        assertEquals("ID\t: A123\nResult\t: 0.150\nDate\t: 2026/12/16\nTime\t: 09:30:00\nLatitude\t: -35.30.0\n"
                + "Longitude\t: -0.15.0\n\nAddress\t: Tokyo\n\nSerial No.\t: SN0001\nMeasurement count\t: 42\n"
                + "Link info : App 1", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/jpg", mail.getType());
        // The photo is attached as a copy named photo.jpg in the external files dir, which the
        // next line checks is not empty.
        assertEquals("photo.jpg", ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        assertTrue(new File(Host.app().getExternalFilesDir(null), "photo.jpg").length() > 0);
        // Without a chosen mailer, the intent names no component and is left for the system to
        // resolve.
        assertNull(mail.getComponent());
        // Handing the mail to another app leaves the status at 4.
        assertEquals(4, sendStat());

        Host.settings("SET_MAILER_PKG", "com.example.mailer", "SET_MAILER_CLS", "com.example.mailer.Compose");
        ((ALC_MobileApp) Host.app()).deviceSettings = null;
        send = Host.start(ResultSendActivity.class, new Intent());
        mail = shadowOf(send).getNextStartedActivityForResult().intent;
        // With SET_MAILER_PKG and SET_MAILER_CLS set, the intent targets that activity directly;
        // the short form drops the package from the class name.
        assertEquals("com.example.mailer/.Compose", mail.getComponent().flattenToShortString());
    }

    private static MeasurementRecord record() {
        return ((ALC_MobileApp) Host.app()).launchParams;
    }

    private static int sendStat() {
        SendDataHelper history = new SendDataHelper(Host.app());
        // The record's date is the key of the history row; the first match is the one checked.
        int stat = history.findRecords(record().date)[0].sendStat;
        history.close();
        return stat;
    }

    /** Starts the send screen and waits (at most 10 s) until the worker thread has reported back. */
    private static ResultSendActivity sendOver() throws InterruptedException {
        ResultSendActivity send = Host.start(ResultSendActivity.class, new Intent());
        // Sleeps 20 ms a round and idles the main looper so that what the worker posts can close
        // the progress dialog. The test fails once 10 s pass with the dialog still showing.
        for (long end = System.currentTimeMillis() + 10000; send.progressDialog.isShowing(); Thread.sleep(20)) {
            assertTrue("no answer from the send", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
        return send;
    }

    /** A URL on 127.0.0.1 where nothing listens. */
    private static String refusedUrl() throws IOException {
        // Port 0 lets the system pick a free port, and the socket closes again on leaving the try,
        // so nothing is listening there afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/cgi-bin/mail.cgi";
        }
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog dialog) {
        // String.valueOf turns a missing title into "null", so a comparison fails instead of
        // throwing.
        return String.valueOf(shadowOf(dialog).getTitle());
    }
}
