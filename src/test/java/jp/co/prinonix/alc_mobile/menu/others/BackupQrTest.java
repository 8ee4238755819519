/*
 * Exercises the settings backup file and the QR code export and import. All of them are reached
 * from the start screen's options menu through the password dialog and the Others menu. Backups
 * are checked through the XML written to the app's external files directory and through the shared
 * preferences after a restore. QR display is checked by decoding each shown bitmap with ZXing and
 * rejoining the page bodies. QR reading is driven by building NV21 preview frames with ZXing and
 * feeding them through Robolectric's camera and surface shadows. Tests with the ja qualifier run
 * the app in Japanese, which the locale field of the QR header reflects.
 */
package jp.co.prinonix.alc_mobile.menu.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import jp.co.prinonix.alc_mobile.ALC_MobileActivity;
import jp.co.prinonix.alc_mobile.ALC_MobileApp;
import jp.co.prinonix.alc_mobile.Host;
import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.message.QrDataCodec;
import jp.co.prinonix.alc_mobile.model.AppSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Settings backup and QR codes (issue 13): Others menu → Backup, QR display, QR read. */
@RunWith(RobolectricTestRunner.class)
public class BackupQrTest {

    /** The Others settings menu, reached from the start screen through the password dialog. */
    private static Activity others() {
        // Permissions are granted, so the chain reaches the last start screen without the
        // permission dialog.
        Host.phone(Host.PERMISSIONS);
        Activity screen = Host.start(ALC_MobileActivity.class, new Intent(Intent.ACTION_MAIN));
        for (Activity next; (next = Host.next()) != null; ) {
            screen = next;
        }
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        // Item 2 leads to the password dialog; 12345678 is the password it accepts here, and the
        // backup written later holds the same value.
        MenuItem settings = menu.findItem(2);
        assertTrue(settings.isEnabled());
        screen.onOptionsItemSelected(settings);
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(password).getView().findViewById(R.id.EditTextPass)).setText("12345678");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Row 3 of the settings menu is the Others menu that the tests start from.
        return row(Host.next(), 3);
    }

    /** Taps a menu row and returns the screen that it opens. */
    private static Activity row(Activity menu, int position) {
        ListView list = menu.findViewById(R.id.ListViewMenu);
        // A null view is enough because the row is chosen by position; Host.next() then returns
        // the screen that the row started.
        list.performItemClick(null, position, position);
        return Host.next();
    }

    private static void click(Activity screen, int id) {
        // The looper is idled so the dialogs and screens the click posts exist when the caller
        // checks.
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Yields no view when there is no dialog or it is closed, and the caller then gets an
        // empty string.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.message_dialog_content);
        return message == null ? "" : message.getText().toString();
    }

    /**
     * Settings live in the alc_setting preferences file, opened in private mode 0.
     */
    private static SharedPreferences prefs() {
        return Host.app().getSharedPreferences("alc_setting", 0);
    }

    @Test
    public void backupWritesAndReadsTheSettingsFile() throws Exception {
        Activity others = others();
        SetBackupActivity backup = (SetBackupActivity) row(others, 0);
        View read = backup.findViewById(R.id.RadioButtonRead);
        // Read starts disabled because no backup file exists yet; writing one enables it.
        assertFalse(read.isEnabled());
        click(backup, R.id.ButtonDecision);
        assertEquals(backup.getString(R.string.dialog_msg_sd_write_ok), latestMessage());
        File file = new File(backup.getExternalFilesDir(null), "alc_setting.xml");
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The message argument prints the whole XML if either element is missing.
        assertTrue(xml, xml.contains("<SET_PASSWORD>12345678</SET_PASSWORD>") && xml.contains("<PRI_URL>http://"));
        assertTrue(read.isEnabled());
        backup.finish();

        // Row 1 is the password screen; the two fields differ by one digit, so the first decision
        // shows an error dialog and the screen stays open.
        SetPasswordActivity password = (SetPasswordActivity) row(others, 1);
        ((EditText) password.findViewById(R.id.EditTextPass1)).setText("87654321");
        ((EditText) password.findViewById(R.id.EditTextPass2)).setText("8765432");
        click(password, R.id.ButtonDecision);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(password.isFinishing());
        ((EditText) password.findViewById(R.id.EditTextPass2)).setText("87654321");
        click(password, R.id.ButtonDecision);
        // The password is saved on the decision click itself, before the confirmation dialog's OK
        // finishes the screen.
        assertEquals("87654321", prefs().getString("SET_PASSWORD", ""));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(password.isFinishing());
        // The UUID as it stands now, to compare after the restore.
        String uuid = prefs().getString("SET_UUID", "");

        backup = (SetBackupActivity) row(others, 0);
        // Reading restores the backup taken while the password was still 12345678, so the later
        // change is undone in both the preferences and the live deviceSettings.
        backup.<android.widget.RadioGroup>findViewById(R.id.RadioBackup).check(R.id.RadioButtonRead);
        ShadowCamera.clearCameraInfo(); // restored on a phone without a camera: the out-camera value, as a fresh install has
        click(backup, R.id.ButtonDecision);
        assertEquals(backup.getString(R.string.dialog_msg_sd_read_ok), latestMessage());
        assertEquals("12345678", prefs().getString("SET_PASSWORD", ""));
        assertEquals("12345678", ((ALC_MobileApp) Host.app()).deviceSettings.password);
        // The read's default is the old UUID, so a missing key would also fail: the restore must
        // leave a different UUID stored.
        assertNotEquals(uuid, prefs().getString("SET_UUID", uuid));
        assertEquals(R.id.RadioButtonUseOutCam, prefs().getInt("SET_CAM_TYPE", 0));

        // A file cut off before the closing SETTING tag makes the read fail with the read error
        // dialog.
        Files.write(file.toPath(), "<SETTING><SET_SEND_TYPE>http</SET_SEND_TYPE>".getBytes(StandardCharsets.UTF_8));
        click(backup, R.id.ButtonDecision);
        assertEquals(backup.getString(R.string.dialog_msg_sd_read_err), latestMessage());
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // The bitmap is copied row by row into a white buffer with a 16-pixel margin on each side.
        // For a bitmap 100 pixels wide the stride is 132, so row 0 starts at index 16 × 132 + 16 =
        // 2128.
        int w = bitmap.getWidth(), h = bitmap.getHeight(), border = 16;
        int[] pixels = new int[(w + 2 * border) * (h + 2 * border)];
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(pixels, (y + border) * (w + 2 * border) + border, w, 0, y, w, 1);
        }
        RGBLuminanceSource source = new RGBLuminanceSource(w + 2 * border, h + 2 * border, pixels);
        // The code is drawn clean and unturned; read it as such, as a finder-pattern search misses
        // some codes whose modules are only one or two pixels wide.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** Decodes the shown page and checks its header: page of count, the app's locale and set tag. */
    private static JSONObject page(QrCodeDisplayActivity display, int page, int count) throws Exception {
        assertEquals(page + " / " + count, ((TextView) display.findViewById(R.id.TextViewNumber)).getText().toString());
        ImageView image = display.findViewById(R.id.ImageViewQrCode);
        JSONObject code = new JSONObject(decode(((BitmapDrawable) image.getDrawable()).getBitmap()));
        JSONObject header = code.getJSONObject("h");
        // x1 holds the page count, x2 the page number, y1 the locale and z1 the set tag, which the
        // display test checks is the same on the first and last page; v1 is checked as 2.
        assertEquals(count, header.getInt("x1"));
        assertEquals(page, header.getInt("x2"));
        assertEquals("ja", header.getString("y1"));
        assertEquals(2, header.getInt("v1"));
        assertTrue(header.getString("z1").matches("alc-mobile\\d{8}"));
        return code;
    }

    private static void rendered(QrCodeDisplayActivity display, int count) throws InterruptedException {
        TextView number = display.findViewById(R.id.TextViewNumber);
        // Polls every 25 ms, up to 1200 times or 30 seconds, until all count bitmaps exist and the
        // label shows the first page.
        for (int i = 0; i < 1200 && (display.qrBitmaps.size() < count
                || !number.getText().toString().equals("1 / " + count)); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, display.qrBitmaps.size());
    }

    @Test
    @Config(qualifiers = "ja")
    public void qrDisplayShowsTheSettingsInOneToThreeCodes() throws Exception {
        // The Japanese name puts non-ASCII text into the body, and the URL is checked to land in
        // it.
        Host.settings("SET_SEND_NAME2", "営業所二", "PRI_URL", "http://127.0.0.1:8080/cgi-bin/mail.cgi");
        // Others row 4 opens the QR menu, whose row 0 is the display and row 1 the reader.
        QrCodeDisplayActivity display = (QrCodeDisplayActivity) row(row(others(), 4), 0);
        // The expected body is the JSON of the live settings, the text the pages carry in their b
        // field.
        String body = QrDataCodec.settingDataToJson(((ALC_MobileApp) Host.app()).deviceSettings).toString();
        assertTrue(body, body.contains("127.0.0.1:8080"));
        rendered(display, 1);
        assertEquals(body, page(display, 1, 1).getString("b"));
        assertEquals(View.INVISIBLE, display.findViewById(R.id.ButtonNext).getVisibility());

        click(display, R.id.ButtonChangeDivides);
        // The third item of the divide-count dialog gives three codes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        rendered(display, 3);
        // The b fields of the three pages, joined in order, must equal the one-page body exactly.
        StringBuilder joined = new StringBuilder();
        JSONObject first = page(display, 1, 3);
        joined.append(first.getString("b"));
        assertEquals(View.INVISIBLE, display.findViewById(R.id.ButtonPrevious).getVisibility());
        click(display, R.id.ButtonNext);
        joined.append(page(display, 2, 3).getString("b"));
        click(display, R.id.ButtonNext);
        JSONObject last = page(display, 3, 3);
        joined.append(last.getString("b"));
        assertEquals(View.INVISIBLE, display.findViewById(R.id.ButtonNext).getVisibility());
        assertEquals(first.getJSONObject("h").getString("z1"), last.getJSONObject("h").getString("z1"));
        assertEquals(body, joined.toString());
        click(display, R.id.ButtonPrevious);
        page(display, 2, 3);
    }

    /** A preview frame (NV21) of the camera's preview size that shows the QR code of text. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // UTF-8 keeps the Japanese text intact in the code.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400,
                Map.of(EncodeHintType.CHARACTER_SET, "utf-8"));
        // NV21 is a luma plane of width × height bytes followed by an interleaved chroma plane of
        // half that size; filling with 128 makes the chroma neutral, so only the luma plane
        // carries the code.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        // The code is centred; for a 640×480 preview and a 400-wide matrix, left is 120 and top is
        // 40, and pixels outside the matrix stay white.
        int left = (size.width - matrix.getWidth()) / 2, top = (size.height - matrix.getHeight()) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int mx = x - left, my = y - top;
                boolean black = mx >= 0 && my >= 0 && mx < matrix.getWidth() && my < matrix.getHeight() && matrix.get(mx, my);
                nv21[y * size.width + x] = (byte) (black ? 0 : 255);
            }
        }
        return nv21;
    }

    /** The reader with its preview surface up, as the camera starts it. */
    private static QrCodeReadActivity surface(QrCodeReadActivity reader) {
        ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf(reader.mCameraSurfaceView).getFakeSurfaceHolder();
        // Each registered callback gets surfaceCreated, then a 320×470 surfaceChanged, the events
        // a real surface sends once it is shown.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 320, 470);
        return reader;
    }

    /** Shows text to the camera when the reader next asks for a frame. */
    private static void scan(QrCodeReadActivity reader, String text) throws Exception {
        // Moving the main looper's clock on by one second runs the reader's pending frame request
        // before the frame is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(reader.mCamera).invokePreviewCallback(frame(reader.mCamera, text));
        ShadowLooper.idleMainLooper();
    }

    private static String[] codes(AppSettings settings, int count) {
        // Splits the settings JSON into count page texts, with ja as the locale and utf-8 as the
        // character set.
        return QrDataCodec.divideBody(QrDataCodec.settingDataToJson(settings).toString(), count, "ja", "utf-8");
    }

    @Test
    @Config(qualifiers = "ja")
    public void qrReadAppliesTheCodesInOrder() throws Exception {
        // These values are checked in the preferences once both pages are read and applied.
        AppSettings other = new AppSettings();
        other.password = "24681357";
        other.sendName2 = "営業所二";
        other.sendAddr2 = "fleet@example.com";
        other.priUrl = "http://127.0.0.1:8080/cgi-bin/mail.cgi";
        other.secUrl = "http://127.0.0.1:8081/cgi-bin/mail.cgi";
        String[] pages = codes(other, 2);
        QrCodeReadActivity reader = surface((QrCodeReadActivity) row(row(others(), 4), 1));
        // After the first of two pages, the reader asks for the next with a toast and a progress
        // label built from 2 and 2.
        scan(reader, pages[0]);
        assertEquals(reader.getString(R.string.toast_msg_qr_read_next), ShadowToast.getTextOfLatestToast());
        assertEquals(reader.getString(R.string.qr_read_number, 2, 2),
                ((TextView) reader.findViewById(R.id.TextViewReadNumber)).getText().toString());
        scan(reader, pages[1]);
        // The second page completes the set; confirming the success dialog finishes the reader and
        // writes the settings to the preferences.
        assertEquals(reader.getString(R.string.dialog_msg_qr_read_success), latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(reader.getString(R.string.toast_msg_qr_read_complete_yes), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
        assertEquals("24681357", prefs().getString("SET_PASSWORD", ""));
        assertEquals("営業所二", prefs().getString("SET_SEND_NAME2", ""));
        assertEquals("fleet@example.com", prefs().getString("SET_SEND_ADDR2", ""));
        assertEquals(other.priUrl, prefs().getString("PRI_URL", ""));
        assertEquals(other.secUrl, prefs().getString("SEC_URL", ""));
    }

    @Test
    @Config(qualifiers = "ja")
    public void qrReadRejectsAnotherSetAPageOutOfOrderAndForeignText() throws Exception {
        Host.phone(Host.PERMISSIONS);
        String[] setA = codes(new AppSettings(), 2);
        String[] setB = codes(new AppSettings(), 2);
        // Each case lists the texts scanned in order and the number the error dialog must show.
        // Page 1 of A then page 2 of the separately built B gives 3, page 2 of A alone gives 4,
        // and a plain URL gives 2.
        Object[][] cases = {{new String[] {setA[0], setB[1]}, 3}, {new String[] {setA[1]}, 4},
                {new String[] {"https://example.com/"}, 2}};
        for (Object[] c : cases) {
            // Each case starts a new reader directly, so nothing carries over from the case
            // before, and each must be finishing once its error dialog is confirmed.
            QrCodeReadActivity reader = surface(Host.start(QrCodeReadActivity.class, new Intent()));
            for (String text : (String[]) c[0]) {
                scan(reader, text);
            }
            assertEquals(reader.getString(R.string.dialog_msg_qr_read_err, (Integer) c[1]), latestMessage());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(reader.isFinishing());
        }
    }
}
