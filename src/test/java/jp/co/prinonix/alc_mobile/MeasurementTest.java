/*
 * Robolectric tests that walk a measurement through the app's screens, driving a Breathalyzer
 * object that plays the device over the Bluetooth link and a MailCgiServer that receives HTTP
 * sends. begin() clears the app's fields and preferences, stores base settings (mail send, no GPS,
 * no ID input, camera_mode_1 with RadioButtonUseOutCam), starts the launcher screen and returns
 * the screen that it asks for. go() and send() then follow each screen the app requests, pausing
 * the old one as Android would, so the steps must come in the app's order: Bluetooth wait, device
 * checks, camera, result. settle() alternates looper time with real sleeps so that the link
 * threads can deliver, and fails when a condition never holds.
 */
package jp.co.prinonix.alc_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureResult;
import android.location.LocationManager;
import android.media.Image;
import android.os.Looper;
import android.util.Size;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCaptureResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import breathalyzer.Breathalyzer;
import jp.co.prinonix.alc_mobile.database.SendDataHelper;
import jp.co.prinonix.alc_mobile.model.MeasurementRecord;
import mailcgi.MailCgiServer;

/** A measurement from the start screen to the result, with the stand-in breathalyzer on the other end of the link. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {
    /**
     * The SET_COM_SPECIFY value that begin() stores; tests that want the ID or destination screens
     * store R.id.input_forced over it.
     */
    private static final int NOT_FORCED = 2131165250;
    private final ALC_MobileApp app = (ALC_MobileApp) Host.app();
    /**
     * Controller of the screen in front, which go() replaces, so that pause and setup always reach
     * the current activity.
     */
    private ActivityController<? extends Activity> screen;
    /**
     * The device linked to the app, set by toCamera or by a test that connects it itself; send()
     * goes through it.
     */
    private Breathalyzer device;

    @Before
    public void setUp() {
        Host.phone(Host.PERMISSIONS);
    }

    @After
    public void tearDown() {
        // Stops the Bluetooth client, so its threads do not keep running into the next test or
        // into the next begin().
        if (app.bluetoothClient != null) app.bluetoothClient.stop();
    }

    /** Starts the app afresh from the launcher with the given settings over plain ones; returns its start screen. */
    private Activity begin(Object... pairs) {
        // Runs tearDown here as well, so one test can call begin() several times and start from a
        // fresh link each time.
        tearDown();
        app.bluetoothClient = null;
        app.deviceSettings = null;
        app.launchParams = null;
        app.getSharedPreferences("alc_setting", 0).edit().clear().commit();
        Host.settings("SET_ID_INPUT", "n", "SET_COM_SPECIFY", NOT_FORCED, "SET_USER_ADDR", "me@example.com",
                "SET_GPS_GET", "n", "SET_SEND_TYPE", R.id.RadioButtonMail, "FLG_FORCE_CAMERA_MODE1", 1,
                "SET_CAM_MODE", "camera_mode_1", "SET_CAM_TYPE", R.id.RadioButtonUseOutCam);
        Host.settings(pairs);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        screen = Robolectric.buildActivity(ALC_MobileActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        return go();
    }

    /** Lets the looper and the link threads run until done holds. */
    private static void settle(BooleanSupplier done) {
        // Up to 500 rounds of 10 ms looper time plus a 10 ms real sleep, about 5 s in all; the
        // link threads run in real time, while the main looper moves only when idled.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checks once more, so a condition that turns true in the last round still passes.
        assertTrue("waited in vain", done.getAsBoolean());
    }

    /** The next screen that the app asks for. */
    private Intent started() {
        // Peeks while waiting so that polling does not consume the request, then takes it.
        settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Android pauses the screen that the app leaves and brings up the one that it asks for. */
    private Activity go() {
        Intent intent = started();
        // The screen being left is paused before the next one is set up, in the order Android
        // uses.
        screen.pause();
        try {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return screen.get();
    }

    /**
     * Every command sent this way must make the app ask for a new screen, or started() fails after
     * its wait.
     */
    private Activity send(int command, byte... data) throws Exception {
        device.send(command, data);
        return go();
    }

    /**
     * The dialog shown last, cast on the assumption that the app shows AlertDialogs.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        // Reads the app's own message view inside the dialog layout, not android.R.id.message.
        return ((TextView) dialog.findViewById(R.id.message_dialog_content)).getText().toString();
    }

    /** From the Bluetooth wait through device checks to the camera screen. */
    private Activity toCamera(Activity waiting, boolean mobile1) throws Exception {
        assertEquals(ConfirmBTActivity.class, waiting.getClass());
        // Connecting is enough to move the waiting screen on; nothing is sent yet.
        device = Breathalyzer.connectTo(app);
        if (mobile1) {
            // With the alc_mobile model the link alone opens ConfirmDevice1Activity; otherwise
            // READY below is the next step from the waiting screen.
            assertEquals(ConfirmDevice1Activity.class, go().getClass());
        }
        assertEquals(ConfirmDevice2Activity.class, send(Breathalyzer.READY).getClass());
        return send(Breathalyzer.START_PHOTO);
    }

    /** The camera screen's surface comes up as Android would bring it. */
    private static SnapPhotoActivity surface(Activity camera) {
        SnapPhotoActivity snap = (SnapPhotoActivity) camera;
        // Robolectric does not create the preview surface, so the holder callbacks are called by
        // hand with a 480x640 surface.
        snap.previewView.surfaceCreated(snap.previewView.getHolder());
        snap.previewView.surfaceChanged(snap.previewView.getHolder(), PixelFormat.RGBA_8888, 480, 640);
        return snap;
    }

    /** Photo taken with the old camera, then the result 21: returns the intent that the result screen leaves with. */
    private Intent measure(Activity waiting, String count, String value, String serial) throws Exception {
        surface(toCamera(waiting, false));
        assertEquals(ResultRecvActivity.class, send(Breathalyzer.CALCULATE).getClass());
        // The device sends its count, value and serial; started() returns the next screen the
        // result screen asks for without starting it.
        device.result(count, value, serial);
        return started();
    }

    @Test
    public void idInputOpensTheNextScreenAndRefusesEmptyOrZeroLedIds() {
        // Forced input with ID input on makes the start screen open the ID screen first.
        Activity input = begin("SET_ID_INPUT", "y", "SET_COM_SPECIFY", R.id.input_forced);
        assertEquals(InputIDActivity.class, input.getClass());
        EditText id = input.findViewById(R.id.EditTextID);
        // An empty ID shows input_err, an ID with a leading zero shows zero_start, and 1203 passes
        // and is stored in launchParams.id.
        input.findViewById(R.id.ButtonStart).performClick();
        assertEquals(input.getString(R.string.dialog_msg_input_err), message(dialog()));
        id.setText("0012");
        input.findViewById(R.id.ButtonStart).performClick();
        assertEquals(input.getString(R.string.dialog_msg_input_zero_start), message(dialog()));
        id.setText("1203");
        input.findViewById(R.id.ButtonStart).performClick();
        assertEquals(SelAddressActivity.class, go().getClass());
        assertEquals("1203", app.launchParams.id);
    }

    @Test
    public void declinedGpsOnIdInputStillLeadsToTheDestinationChoice() {
        // With the GPS provider off and SET_GPS_GET set to fine, the ID screen asks for GPS;
        // declining still leads on to the destination choice.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity input = begin("SET_ID_INPUT", "y", "SET_COM_SPECIFY", R.id.input_forced, "SET_GPS_GET", "fine");
        ((EditText) input.findViewById(R.id.EditTextID)).setText("77");
        input.findViewById(R.id.ButtonStart).performClick();
        assertEquals(input.getString(R.string.dialog_msg_gps), message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(SelAddressActivity.class, go().getClass());
    }

    @Test
    public void bluetoothWaitAndDeviceChecksLeadToTheCameraForBothModels() throws Exception {
        // The alc_mobile model passes through ConfirmDevice1Activity, the default model through
        // ConfirmDevice2Activity only.
        assertEquals(SnapPhotoActivity.class,
                toCamera(begin("SET_MOBILE_TYPE", Host.app().getString(R.string.alc_mobile)), true).getClass());
        assertEquals(SnapPhotoActivity.class, toCamera(begin(), false).getClass());
    }

    @Test
    public void aRefusedBluetoothRequestStillLeavesTheScreenListening() throws Exception {
        // With Bluetooth off, the start screen's first request is the system dialog that enables
        // it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity waiting = begin();
        Intent ask = started();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        screen.pause();
        // The result arrives between pause and resume, as Android delivers it; even a refusal must
        // leave the screen waiting for the device.
        shadowOf(waiting).receiveResult(ask, Activity.RESULT_CANCELED, null);
        screen.resume();
        assertEquals(SnapPhotoActivity.class, toCamera(waiting, false).getClass());
    }

    @Test
    public void oldCameraCountsBreathsAndTakesThePhotoOnCalculate() throws Exception {
        SnapPhotoActivity snap = surface(toCamera(begin(), false));
        // The first BREATH shows 3, RESET clears the count, and further BREATHs count down 3, 2,
        // 1.
        device.send(Breathalyzer.BREATH);
        settle(() -> "3".equals(snap.countView.getText().toString()));
        device.send(Breathalyzer.RESET);
        settle(() -> "".equals(snap.countView.getText().toString()));
        for (String count : new String[]{"3", "2", "1"}) {
            device.send(Breathalyzer.BREATH);
            settle(() -> count.equals(snap.countView.getText().toString()));
        }
        // CALCULATE takes the photo: photo.jpg is written and the record's photoPath names a jpg.
        assertEquals(ResultRecvActivity.class, send(Breathalyzer.CALCULATE).getClass());
        assertTrue(new File(snap.getFilesDir(), "photo.jpg").exists());
        assertTrue(app.launchParams.photoPath.endsWith(".jpg"));
    }

    @Test
    public void theChosenDestinationIsTheOneTheSendUses() throws Exception {
        // Three destinations are set; clicking position 1 picks the second, so the mail goes to
        // its address and sentToNo is stored as 2.
        Activity choice = begin("SET_COM_SPECIFY", R.id.input_forced, "SET_SEND_NAME2", "Office", "SET_SEND_ADDR2", "office@example.com",
                "SET_SEND_ADDR3", "depot@example.com");
        assertEquals(SelAddressActivity.class, choice.getClass());
        ListView list = choice.findViewById(R.id.ListViewAddr);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        Intent sent = measure(go(), "00042", "0.000", "SN0000000001");
        assertEquals(ResultSendActivity.class.getName(), sent.getComponent().getClassName());
        screen.pause();
        // Starts ResultSendActivity by hand with the intent that the result screen left with.
        screen = Robolectric.buildActivity(ResultSendActivity.class, sent).setup();
        Intent mail = started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("office@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(2, new SendDataHelper(app).findRecords(null)[0].sentToNo);
    }

    @Test
    public void theResultIsStoredAndLeadsToLocationOrSending() throws Exception {
        // With GPS off the result leads straight to sending; with coarse it leads to the location
        // screen first.
        String[][] cases = {{"n", ResultSendActivity.class.getName()}, {"coarse", GetGpsActivity.class.getName()}};
        for (String[] c : cases) {
            Intent next = measure(begin("SET_GPS_GET", c[0]), "00042", "0.125", "SN0123456789");
            assertEquals(c[1], next.getComponent().getClassName());
            MeasurementRecord record = app.launchParams;
            assertEquals("00042/0.125/SN0123456789", record.measureNum + "/" + record.val + "/" + record.serial);
            // Both the record in memory and the row stored under its date carry the count, value
            // and serial as the device sent them.
            MeasurementRecord row = new SendDataHelper(app).findRecords(record.date)[0];
            assertEquals("00042/0.125/SN0123456789", row.measureNum + "/" + row.val + "/" + row.serial);
            assertTrue(new File(record.photoPath).exists());
        }
    }

    /** The camera2 screen on a phone with a back (sensor at 90°) and a front camera (270°): the camera opened, the still saved, the result screen. */
    private SnapPhotoCamera2Activity camera2(String cameraId, Object... settings) throws Exception {
        // LENS_FACING_BACK is 1 and LENS_FACING_FRONT is 0, so the back camera gets orientation
        // 270 - 180 = 90 and id "0", and the front camera 270 and id "1".
        for (int facing : new int[]{CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT}) {
            CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics shadow = Shadow.extract(camera);
            shadow.set(CameraCharacteristics.LENS_FACING, facing);
            shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 270 - 180 * facing);
            shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                    .addOutputSize(0x21 /* HAL blob: JPEG */, new Size(640, 480)).addOutputSize(0x22 /* preview */, new Size(640, 480)).build());
            shadowOf(app.getSystemService(CameraManager.class)).addCamera(String.valueOf(1 - facing), camera);
        }
        SnapPhotoCamera2Activity cam = (SnapPhotoCamera2Activity) toCamera(begin(settings), false);
        // A texture is handed to the listener by hand, as Robolectric draws nothing; the screen
        // then opens a camera and builds a capture session.
        SurfaceTexture texture = new SurfaceTexture(0);
        cam.textureView.setSurfaceTexture(texture);
        cam.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 480, 640);
        settle(() -> cam.captureSession != null);
        // With a session ready, CALCULATE starts the still sequence, which moves captureState to
        // 1.
        device.send(Breathalyzer.CALCULATE);
        settle(() -> cam.captureState == 1);
        // What the camera would report: focus locked, exposure not settled yet, so metering starts. The still capture
        // that follows stops Robolectric's session (abortCaptures), so the still arrives as the camera would hand it over.
        CaptureResult focused = ShadowCaptureResult.newCaptureResult();
        ShadowCaptureResult result = Shadow.extract(focused);
        result.set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED);
        result.set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_SEARCHING);
        cam.captureCallback.onCaptureProgressed(cam.captureSession, null, focused);
        assertEquals(2, cam.captureState);
        assertEquals(cameraId, cam.cameraDevice.getId());
        // ImageSaver writes the Still's JPEG bytes to photoFile, and the completion callback then
        // asks for the result screen.
        new ImageSaver(cam, new Still(), cam.photoFile).run();
        new CaptureCompleteCallback(cam).onCaptureCompleted(cam.captureSession, null, null);
        assertEquals(ResultRecvActivity.class, go().getClass());
        return cam;
    }

    @Test
    public void camera2SavesTheStillAndOpensTheResultScreen() throws Exception {
        SnapPhotoCamera2Activity cam = camera2("0", "SET_CAM_MODE", "camera_mode_2");
        // The camera2 screen also saves to photo.jpg in the files directory, and the file must not
        // be empty.
        assertEquals(new File(cam.getFilesDir(), "photo.jpg"), cam.photoFile);
        assertTrue(cam.photoFile.length() > 0);
    }

    /** A 640x480 JPEG as the camera hands it over: black, its right half red. */
    private static byte[] shot() {
        // The left half stays black and the right half turns red, so the place where the red ends
        // up shows how a photo was turned.
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int x = 320; x < 640; x++) {
            for (int y = 0; y < 480; y++) image.setRGB(x, y, 0xff0000);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", jpeg);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return jpeg.toByteArray();
    }

    /** A JPEG still as the camera's ImageReader would hand it over. */
    private static final class Still extends Image {
        public int getFormat() { return ImageFormat.JPEG; }
        public int getWidth() { return 640; }
        public int getHeight() { return 480; }
        public long getTimestamp() { return 0; }
        public int getTransform() { return 0; }
        public int getScalingMode() { return 0; }
        public void close() { }
        public Plane[] getPlanes() {
            return new Plane[]{new Plane() {
                public int getRowStride() { return 0; }
                public int getPixelStride() { return 0; }
                // Each call encodes a new shot, so every reader of the buffer gets the whole JPEG
                // from its start.
                public ByteBuffer getBuffer() { return ByteBuffer.wrap(shot()); }
            }};
        }
    }

    /** The old camera's shutter, handing over the JPEG of {@link #shot()} as a phone's camera would. */
    @Implements(Camera.class)
    public static class Shutter extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Calls only the JPEG callback, at once, without the shutter or raw callbacks.
            jpeg.onPictureTaken(shot(), null);
        }
    }

    /** Red, black or light (the band of text on the photo) at x, y of a photo. */
    private static String colour(BufferedImage image, int x, int y) {
        java.awt.Color c = new java.awt.Color(image.getRGB(x, y));
        // Rough thresholds absorb JPEG colour noise: (250, 10, 10) is red, (20, 20, 20) is black,
        // (230, 230, 230) is light, and anything else returns its Color text so that a failed
        // assertion shows the value.
        return c.getRed() > 200 && c.getGreen() < 60 ? "red" : c.getRed() < 50 ? "black" : c.getGreen() > 90 ? "light" : c.toString();
    }

    /** In-camera, turned, text on the photo, %BAC: the camera opened, the photo turned, the text drawn, the unit kept and shown. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = Shutter.class)
    public void inCameraRotationTextAndUnitAreReadByTheMeasurement() throws Exception {
        // The server keeps received mails in a mailbox folder under the cache directory, and
        // PRI_URL points the HTTP send at it.
        MailCgiServer server = new MailCgiServer(new File(app.getCacheDir(), "mailbox"));
        try {
            Intent sent = measure(begin("SET_CAM_TYPE", R.id.RadioButtonUseInCam, "SET_INCAM_ROTATE", "y", "SET_CAMERA_TEXT_DISP", "y",
                    "SET_UNIT_TYPE", "%BAC", "SET_SEND_TYPE", R.id.RadioButtonHttp, "PRI_URL", server.url()), "00042", "0.125", "SN0123456789");
            // The in-camera setting opened camera 1, the front camera that Host.phone added.
            assertEquals(1, ShadowCamera.getLastOpenedCameraId());
            BufferedImage photo = ImageIO.read(new File(app.getFilesDir(), "photo.jpg"));
            // The 640x480 shot turned becomes 480x640, and the saved photo is 240x320, half of
            // that on each side.
            assertEquals("240x320", photo.getWidth() + "x" + photo.getHeight());
            // Red at the top and black at the bottom: the red right half of the shot ended up on
            // top after turning.
            assertEquals("red/black", colour(photo, 120, 40) + "/" + colour(photo, 120, 280));
            assertEquals("%BAC", new SendDataHelper(app).findRecords(app.launchParams.date)[0].unitType);
            screen.pause();
            screen = Robolectric.buildActivity(ResultSendActivity.class, sent).setup();
            ResultSendActivity send = (ResultSendActivity) screen.get();
            // Waits until the HTTP send ends; its dialog then shows the value followed by the %BAC
            // unit.
            settle(() -> !send.progressDialog.isShowing());
            assertTrue(message(dialog()), message(dialog()).startsWith(app.getString(R.string.dialog_send_done1) + "0.125 %BAC\n"));
            // the photo sent: a light band at its foot (y 231-318) with three lines of dark text in it
            BufferedImage kept = ImageIO.read(new File(server.mails()[0].getPath().replace(".txt", ".jpg")));
            assertEquals("red/black/light", colour(kept, 120, 40) + "/" + colour(kept, 120, 200) + "/" + colour(kept, 230, 236));
            int ink = 0;
            for (int y = 236; y < 316; y++) {
                // Counts the black pixels in the band: between 300 and 5000 means text was drawn,
                // rather than nothing or a filled band.
                for (int x = 4; x < 236; x++) ink += colour(kept, x, y).equals("black") ? 1 : 0;
            }
            assertTrue("dark pixels " + ink, ink > 300 && ink < 5000);
        } finally {
            server.stop();
        }

        // the camera2 screen: the front camera, its still turned by the sensor's angle and 180° more
        SnapPhotoCamera2Activity cam = camera2("1", "SET_CAM_MODE", "camera_mode_2", "SET_CAM_TYPE", R.id.RadioButtonUseInCam, "SET_INCAM_ROTATE", "y");
        BufferedImage still = ImageIO.read(cam.photoFile);
        assertEquals("black/red", colour(still, 120, 40) + "/" + colour(still, 120, 280));
    }

    @Test
    public void stopsAndErrorsOpenTheirScreens() throws Exception {
        // The alc_mobile model shows ConfirmDevice1Activity, where device error 7 opens
        // ErrCommandActivity showing (Code 07).
        begin("SET_MOBILE_TYPE", Host.app().getString(R.string.alc_mobile));
        device = Breathalyzer.connectTo(app);
        assertEquals(ConfirmDevice1Activity.class, go().getClass());
        device.error(7);
        Activity err = go();
        assertEquals(ErrCommandActivity.class, err.getClass());
        assertTrue(Host.texts(err), Host.texts(err).contains("(Code 07)"));

        surface(toCamera(begin(), false));
        // DISCONTINUE sent while the camera screen is up opens DiscontinuedActivity.
        assertEquals(DiscontinuedActivity.class, send(Breathalyzer.DISCONTINUE).getClass());

        surface(toCamera(begin(), false));
        assertEquals(ResultRecvActivity.class, send(Breathalyzer.CALCULATE).getClass());
        // On the result screen, the discontinue button confirmed in its dialog also leads to
        // DiscontinuedActivity.
        screen.get().findViewById(R.id.ButtonDisc).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(DiscontinuedActivity.class, go().getClass());

        begin();
        device = Breathalyzer.connectTo(app);
        // CALCULATE while the Bluetooth waiting screen is still up, before READY, opens
        // RecvErrActivity.
        assertEquals(RecvErrActivity.class, send(Breathalyzer.CALCULATE).getClass());

        surface(toCamera(begin(), false));
        // Forty seconds of looper time on the camera screen with no message from the device lead
        // to ComErrActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(ComErrActivity.class, go().getClass());
    }
}
