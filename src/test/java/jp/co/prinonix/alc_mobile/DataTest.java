/*
 * Robolectric tests of the app's stored data: settings read from and written back to the
 * alc_setting preferences with defaults and migrations, the sendData history table with its
 * 100-row limit and schema upgrade, settings carried as one to three QR code texts, the choice of
 * sender address, and the mail text. Each test starts from a phone with every permission in
 * Host.PERMISSIONS granted. fields() compares settings objects field by field, and jpeg() puts a
 * small real photo on disk where code needs one.
 */
package jp.co.prinonix.alc_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.prinonix.alc_mobile.database.SendDataHelper;
import jp.co.prinonix.alc_mobile.message.AppEntry;
import jp.co.prinonix.alc_mobile.message.MailComposer;
import jp.co.prinonix.alc_mobile.message.QrDataCodec;
import jp.co.prinonix.alc_mobile.message.SettingsStore;
import jp.co.prinonix.alc_mobile.model.AppSettings;
import jp.co.prinonix.alc_mobile.model.MeasurementRecord;

/** Issue 3: settings, history, settings by QR text and mail text. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
    /**
     * The Robolectric application object, which app() casts to reach deviceSettings and
     * launchParams.
     */
    private final Context ctx = Host.app();

    @Before
    public void setUp() {
        // Grants the camera, storage, location, account, contacts and phone state permissions and
        // sets up Bluetooth and two cameras before each test.
        Host.phone(Host.PERMISSIONS);
    }

    /**
     * Maps each public field name of AppSettings to its value in a sorted map, so that two
     * settings compare with one assertEquals and any mismatch names its field.
     */
    private static Map<String, Object> fields(AppSettings s) throws Exception {
        Map<String, Object> out = new TreeMap<>();
        for (Field f : AppSettings.class.getFields()) {
            out.put(f.getName(), f.get(s));
        }
        return out;
    }

    private static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A black 64x48 JPEG is enough for code that has to open or delete a real image file at
        // the path.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private ALC_MobileApp app() {
        return (ALC_MobileApp) ctx;
    }

    @Test
    @Config(qualifiers = "ja")
    public void settingsLoadedWithDefaultsAndMigrationsSavedAndReadBack() throws Exception {
        // Stored values that the start screen must migrate: the assertions below expect the y GPS
        // flag to become fine and both names that equal their placeholder texts to become a tab.
        Host.settings("PRI_URL", "http://www.mail-jp1.example/cgi-bin/mail.cgi", "SET_GPS_GET", "y",
                "SET_SEND_NAME1", ctx.getString(R.string.input_addr_to), "SET_MAILER_NAME", ctx.getString(R.string.no_specify),
                "SET_PASSWORD", "4321", "SET_LANGUAGE", "ja");
        ALC_MobileActivity activity = Host.start(ALC_MobileActivity.class, new Intent(Intent.ACTION_MAIN));

        Map<String, ?> prefs = ctx.getSharedPreferences("alc_setting", 0).getAll();
        // After the start the preferences hold 40 keys, so loading wrote back defaults next to the
        // six values stored here.
        assertEquals(40, prefs.size());
        assertEquals(2, prefs.get("FLG_UPDATE_URL"));
        assertEquals(1, prefs.get("FLG_FORCE_CAMERA_MODE1"));
        assertEquals("camera_mode_1", prefs.get("SET_CAM_MODE"));
        assertEquals("fine", prefs.get("SET_GPS_GET"));
        assertEquals("\t", prefs.get("SET_SEND_NAME1"));
        assertEquals("\t", prefs.get("SET_MAILER_NAME"));
        assertEquals("4321", prefs.get("SET_PASSWORD"));
        assertEquals("app_default@sender.example", prefs.get("SET_SEND_ADDR1"));
        assertEquals(R.id.RadioButtonUseInCam, prefs.get("SET_CAM_TYPE"));
        // the factory Japanese servers are the ones that get Shift_JIS
        assertEquals("Shift_JIS", activity.getMailCharset((String) prefs.get("PRI_URL")));
        assertEquals("Shift_JIS", activity.getMailCharset((String) prefs.get("SEC_URL")));
        // The app's settings in memory must equal a fresh load from preferences, so what was
        // written at start reads back unchanged.
        assertEquals(fields(app().deviceSettings), fields(new SettingsStore(ctx).loadSettings()));
    }

    @Test
    public void settingsUrlsMigrateAndFollowALocaleChange() throws Exception {
        // An empty SEC_URL and a PRI_URL that is not a default, under English, both end up as the
        // AppSettings defaults.
        Host.settings("PRI_URL", "http://mail-intl.example/mail.cgi", "SEC_URL", "", "SET_LANGUAGE", "en");
        Host.start(ALC_MobileActivity.class, new Intent(Intent.ACTION_MAIN));
        AppSettings defaults = new AppSettings();
        assertEquals(defaults.priUrl, app().deviceSettings.priUrl);
        assertEquals(defaults.secUrl, app().deviceSettings.secUrl);

        // stored while the phone spoke Japanese, loaded now in English: the servers follow the language
        app().deviceSettings = null;
        Host.settings("PRI_URL", "http://mail-jp1.example/cgi-bin/mail.cgi", "SEC_URL", "http://mail-jp2.example/cgi-bin/mail.cgi", "SET_LANGUAGE", "ja");
        // deviceSettings was cleared, so this start loads from preferences again instead of
        // reusing the settings already in memory.
        Host.start(ALC_MobileActivity.class, new Intent(Intent.ACTION_MAIN));
        Map<String, ?> prefs = ctx.getSharedPreferences("alc_setting", 0).getAll();
        assertEquals(defaults.priUrl, prefs.get("PRI_URL"));
        assertEquals(defaults.secUrl, prefs.get("SEC_URL"));
        // The stored ja is replaced by the language the test runs under, and the server URLs
        // follow it.
        assertEquals("en", prefs.get("SET_LANGUAGE"));
    }

    @Test
    public void historySavedFoundUpdatedAndPrunedTo100Rows() throws Exception {
        SendDataHelper db = new SendDataHelper(ctx);
        File oldest = jpeg(new File(ctx.getFilesDir(), "old.jpg"));
        // Fills the table to its 100-row limit with rows one second apart, all pointing at one
        // photo; for example i = 75 gives minute 01, second 15.
        for (int i = 0; i < 100; i++) {
            MeasurementRecord r = new MeasurementRecord();
            r.date = String.format("2024/01/01 00:%02d:%02d", i / 60, i % 60);
            r.photoPath = oldest.getPath();
            db.saveRecord(r);
            r.photoPath = "";
        }
        Host.settings("SET_GPS_GET", "n", "SET_SEND_TYPE", R.id.RadioButtonMail);
        MeasurementRecord record = new MeasurementRecord();
        // The result screen fills in and saves the record held as launchParams, so the date set
        // here is the key the lookups below use.
        app().launchParams = record;
        record.date = "2024/02/02 10:00:00";
        record.photoPath = new File(ctx.getFilesDir(), "m.jpg").getPath();
        jpeg(new File(ctx.getFilesDir(), "photo.jpg"));

        ResultRecvActivity recv = Host.start(ResultRecvActivity.class, new Intent());
        // Command 21 with a 22-byte payload; the assertion below expects it read as count 12345,
        // value 0.012 and serial SERIAL000001, with unit mg/L, send state 4 and the mail send
        // type.
        recv.onReadCmd(21, "x123450012SERIAL000001".getBytes(), 22);

        // Saving a 101st row pushed out the oldest one, and the photo file that row pointed to was
        // deleted with it.
        assertEquals(100, db.findRecords(null).length);
        assertNull(db.findRecords("2024/01/01 00:00:00"));
        assertFalse(oldest.exists());
        MeasurementRecord found = db.findRecords(record.date)[0];
        assertEquals("12345|0.012|SERIAL000001|mg/L|4|" + R.id.RadioButtonMail,
                found.measureNum + "|" + found.val + "|" + found.serial + "|" + found.unitType + "|" + found.sendStat + "|" + found.sendType);
        // Saving a record whose date already exists updates that row, as the count staying at 100
        // shows.
        found.sendStat = 1;
        db.saveRecord(found);
        assertEquals(1, db.findRecords(record.date)[0].sendStat);
        assertEquals(100, db.findRecords(null).length);
        db.close();
    }

    @Test
    public void historyKeepsItsRowsAcrossTableUpgrades() {
        // A version 2 database built by hand with only eleven columns, so that opening
        // SendDataHelper runs its upgrade on it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("alc_mobile"), null);
        old.execSQL("create table sendData (date datetime primary key not null, id text, val text, latitude text,"
                + " longitude text, photoPath text, measureNum text, sendType int, sendStat int, serial text, sentToNo int)");
        old.execSQL("insert into sendData values ('2024/01/01 00:00:00', '7', '0.100', '0', '0', '', '3', 0, 1, 'S', 2)");
        old.setVersion(2);
        old.close();
        SendDataHelper db = new SendDataHelper(ctx);
        // The row survives the upgrade: the columns added by it read as null, except unitType,
        // which comes back as mg/L.
        MeasurementRecord r = db.findRecords(null)[0];
        db.close();
        assertEquals("7|0.100|3|1|2|null|mg/L|null|null",
                r.id + "|" + r.val + "|" + r.measureNum + "|" + r.sendStat + "|" + r.sentToNo + "|" + r.address + "|" + r.unitType + "|" + r.appName + "|" + r.flag);
    }

    @Test
    public void settingsExportedAsOneTwoOrThreeQrCodesReadBackTheSame() throws Exception {
        // Non-ASCII names, one of them 152 characters long, and values that are not defaults, so
        // the round trip checks that nothing is lost or garbled.
        AppSettings source = new AppSettings();
        source.sendName1 = "本社の事務所";
        source.sendName2 = "xy" + "あ".repeat(150);
        source.sendAddr2 = "boss@example.com";
        source.tertUrl = "http://127.0.0.1:1/mail.cgi";
        source.unitType = "%BAC";
        source.mailTextLinkInfo = "show";
        source.comSpecify = 0;
        // The settings become one JSON text, which divideBody cuts into the given number of QR
        // texts, each with its own header.
        String json = QrDataCodec.settingDataToJson(source).toString();
        for (int parts = 1; parts <= 3; parts++) {
            String[] codes = QrDataCodec.divideBody(json, parts, source.language, "utf-8");
            assertEquals(parts, codes.length);
            StringBuilder read = new StringBuilder();
            String set = null;
            AppEntry page = null;
            for (int i = 0; i < parts; i++) {
                page = QrDataCodec.parseQrCodeData(codes[i]);
                // Each page must be for this phone's language and carry the same tag as the page
                // before; set is null for the first page, which matchesTag has to accept.
                assertTrue(page.matchesLocale() && page.matchesTag(set));
                assertEquals(i + 1, page.getPageNumber());
                assertEquals(i == parts - 1, page.isLastPage());
                set = page.getTag();
                read.append(page.getBody());
            }
            AppSettings target = new AppSettings();
            // The joined bodies are applied using the version from the last page's header.
            QrDataCodec.applyBodyJson(ctx, page.getVersion(), read.toString(), target);
            Map<String, Object> expected = fields(source);
            Map<String, Object> actual = fields(target);
            // The uuid must differ after an import, so it is compared on its own and removed
            // before all the other fields must match.
            assertNotEquals(expected.remove("uuid"), actual.remove("uuid"));
            assertEquals(expected, actual);
        }
    }

    @Test
    public void qrCodesOfAnotherSetLanguageOrVersionAreTold() throws Exception {
        // Two exports of the same body get different tags, so a page from one set is refused after
        // the first page of another.
        String[] first = QrDataCodec.divideBody("{}", 2, "en", "utf-8");
        String[] other = QrDataCodec.divideBody("{}", 2, "en", "utf-8");
        AppEntry page1 = QrDataCodec.parseQrCodeData(first[0]);
        assertFalse(QrDataCodec.parseQrCodeData(other[1]).matchesTag(page1.getTag()));
        // A code made for ja is refused by a phone running in another language.
        assertFalse(QrDataCodec.parseQrCodeData(QrDataCodec.divideBody("{}", 1, "ja", "utf-8")[0]).matchesLocale());
        assertNull(QrDataCodec.parseQrCodeData("not a code"));
        // Text that is not JSON and a header that lacks the z1 field carried by the version 1 code
        // below both parse to null.
        assertNull(QrDataCodec.parseQrCodeData("{\"h\":{\"x1\":1,\"x2\":1,\"y1\":\"en\"},\"b\":\"\"}"));

        // a version 1 body has no third server: the one set on this phone stays
        AppSettings target = new AppSettings();
        target.tertUrl = "http://127.0.0.1:2/mail.cgi";
        AppSettings source = new AppSettings();
        source.password = "99";
        // A code built by hand with version 1 in its header, its JSON body quoted as a string.
        AppEntry v1 = QrDataCodec.parseQrCodeData("{\"h\":{\"x1\":1,\"x2\":1,\"y1\":\"en\",\"z1\":\"alc-mobile1\"},\"b\":"
                + org.json.JSONObject.quote(QrDataCodec.settingDataToJson(source).toString()) + "}");
        QrDataCodec.applyBodyJson(ctx, v1.getVersion(), v1.getBody(), target);
        // The password comes from the code, while tertUrl keeps the value already set on the
        // target.
        assertEquals("99|http://127.0.0.1:2/mail.cgi", target.password + "|" + target.tertUrl);
    }

    @Test
    public void senderIsTheChosenGoogleAccountElseTheTypedAddress() {
        AppSettings settings = new AppSettings();
        settings.fromAddr = "me@gmail.example";
        // With no account on the phone and no typed address, the result is the input_addr
        // placeholder text.
        assertEquals(ctx.getString(R.string.input_addr), SettingsStore.resolveFromAddress(ctx, settings));
        settings.userAddr = "typed@example.com";
        assertEquals("typed@example.com", SettingsStore.resolveFromAddress(ctx, settings));
        // Once a Google account named like fromAddr exists, it wins over the typed address.
        shadowOf(AccountManager.get(ctx)).addAccount(new Account("me@gmail.example", "com.google"));
        assertEquals("me@gmail.example", SettingsStore.resolveFromAddress(ctx, settings));
    }

    @Test
    public void mailTextLeavesOutSerialAndLinkInfoWhenOff() {
        AppSettings settings = new AppSettings();
        MeasurementRecord record = new MeasurementRecord();
        record.date = "2024/05/06";
        record.appName = "App";
        MailComposer composer = new MailComposer(ctx);
        // With default settings, a record with no serial shows None on the serial line and the
        // text has no link info line.
        assertTrue(composer.buildMailText(record, settings).endsWith("\n\nSerial No.\t: None\nMeasurement count\t: \n"));
        assertTrue(composer.buildHeaderText(record).endsWith("Date:Time:"));
        settings.mailTextSerial = "n";
        settings.mailTextLinkInfo = "show";
        // Turning the serial off drops its line, and showing link info adds a line with the app
        // name followed by the empty flag.
        assertTrue(composer.buildMailText(record, settings).endsWith("\n\nMeasurement count\t: \nLink info : App "));
        String body = composer.buildMultipartBody("s", "f", "t", "1", "0.1", record.date, "0", "0", null, "3", "", "App", "x", settings);
        // The multipart body uses CRLF line ends and joins appName and flag on the link info line.
        assertTrue(body.contains("Address\t: \r\n\r\nMeasurement count\t: 3\r\nLink info\t: App x\r\n--boundary"));
    }
}
