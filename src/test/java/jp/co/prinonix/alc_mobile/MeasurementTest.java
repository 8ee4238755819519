package jp.co.prinonix.alc_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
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
import org.robolectric.shadow.api.Shadow;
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

/** A measurement from the start screen to the result, with the stand-in breathalyzer on the other end of the link. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {
    private static final int NOT_FORCED = 2131165250;
    private final ALC_MobileApp app = (ALC_MobileApp) Host.app();
    private ActivityController<? extends Activity> screen;
    private Breathalyzer device;

    @Before
    public void setUp() {
        Host.phone(Host.PERMISSIONS);
    }

    @After
    public void tearDown() {
        if (app.bluetoothClient != null) app.bluetoothClient.stop2();
    }

    /** Starts the app afresh from the launcher with the given settings over plain ones; returns its start screen. */
    private Activity begin(Object... pairs) {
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
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("waited in vain", done.getAsBoolean());
    }

    /** The next screen that the app asks for. */
    private Intent started() {
        settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Android pauses the screen that the app leaves and brings up the one that it asks for. */
    private Activity go() {
        Intent intent = started();
        screen.pause();
        try {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return screen.get();
    }

    private Activity send(int command, byte... data) throws Exception {
        device.send(command, data);
        return go();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message_dialog_content)).getText().toString();
    }

    /** From the Bluetooth wait through device checks to the camera screen. */
    private Activity toCamera(Activity waiting, boolean mobile1) throws Exception {
        assertEquals(ConfirmBTActivity.class, waiting.getClass());
        device = Breathalyzer.connectTo(app);
        if (mobile1) {
            assertEquals(ConfirmDevice1Activity.class, go().getClass());
        }
        assertEquals(ConfirmDevice2Activity.class, send(Breathalyzer.READY).getClass());
        return send(Breathalyzer.START_PHOTO);
    }

    /** The camera screen's surface comes up as Android would bring it. */
    private static SnapPhotoActivity surface(Activity camera) {
        SnapPhotoActivity snap = (SnapPhotoActivity) camera;
        snap.previewView.surfaceCreated(snap.previewView.getHolder());
        snap.previewView.surfaceChanged(snap.previewView.getHolder(), PixelFormat.RGBA_8888, 480, 640);
        return snap;
    }

    /** Photo taken with the old camera, then the result 21: returns the intent that the result screen leaves with. */
    private Intent measure(Activity waiting, String count, String value, String serial) throws Exception {
        surface(toCamera(waiting, false));
        assertEquals(ResultRecvActivity.class, send(Breathalyzer.CALCULATE).getClass());
        device.result(count, value, serial);
        return started();
    }

    @Test
    public void idInputOpensTheNextScreenAndRefusesEmptyOrZeroLedIds() {
        Activity input = begin("SET_ID_INPUT", "y", "SET_COM_SPECIFY", R.id.input_forced);
        assertEquals(InputIDActivity.class, input.getClass());
        EditText id = input.findViewById(R.id.EditTextID);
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
        assertEquals(SnapPhotoActivity.class,
                toCamera(begin("SET_MOBILE_TYPE", Host.app().getString(R.string.alc_mobile)), true).getClass());
        assertEquals(SnapPhotoActivity.class, toCamera(begin(), false).getClass());
    }

    @Test
    public void oldCameraCountsBreathsAndTakesThePhotoOnCalculate() throws Exception {
        SnapPhotoActivity snap = surface(toCamera(begin(), false));
        device.send(Breathalyzer.BREATH);
        settle(() -> "3".equals(snap.countView.getText().toString()));
        device.send(Breathalyzer.RESET);
        settle(() -> "".equals(snap.countView.getText().toString()));
        for (String count : new String[]{"3", "2", "1"}) {
            device.send(Breathalyzer.BREATH);
            settle(() -> count.equals(snap.countView.getText().toString()));
        }
        assertEquals(ResultRecvActivity.class, send(Breathalyzer.CALCULATE).getClass());
        assertTrue(new File(snap.getFilesDir(), "photo.jpg").exists());
        assertTrue(app.launchParams.photoPath.endsWith(".jpg"));
    }

    @Test
    public void theChosenDestinationIsTheOneTheSendUses() throws Exception {
        Activity choice = begin("SET_COM_SPECIFY", R.id.input_forced, "SET_SEND_NAME2", "Office", "SET_SEND_ADDR2", "office@example.com",
                "SET_SEND_ADDR3", "depot@example.com");
        assertEquals(SelAddressActivity.class, choice.getClass());
        ListView list = choice.findViewById(R.id.ListViewAddr);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        Intent sent = measure(go(), "00042", "0.000", "SN0000000001");
        assertEquals(ResultSendActivity.class.getName(), sent.getComponent().getClassName());
        screen.pause();
        screen = Robolectric.buildActivity(ResultSendActivity.class, sent).setup();
        Intent mail = started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("office@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(2, new SendDataHelper(app).findRecords(null)[0].sentToNo);
    }

    @Test
    public void theResultIsStoredAndLeadsToLocationOrSending() throws Exception {
        String[][] cases = {{"n", ResultSendActivity.class.getName()}, {"coarse", GetGpsActivity.class.getName()}};
        for (String[] c : cases) {
            Intent next = measure(begin("SET_GPS_GET", c[0]), "00042", "0.125", "SN0123456789");
            assertEquals(c[1], next.getComponent().getClassName());
            MeasurementRecord record = app.launchParams;
            assertEquals("00042/0.125/SN0123456789", record.measureNum + "/" + record.val + "/" + record.serial);
            MeasurementRecord row = new SendDataHelper(app).findRecords(record.date)[0];
            assertEquals("00042/0.125/SN0123456789", row.measureNum + "/" + row.val + "/" + row.serial);
            assertTrue(new File(record.photoPath).exists());
        }
    }

    @Test
    public void camera2SavesTheStillAndOpensTheResultScreen() throws Exception {
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(back);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21 /* HAL blob: JPEG */, new Size(640, 480)).addOutputSize(0x22 /* preview */, new Size(640, 480)).build());
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", back);
        SnapPhotoCamera2Activity cam = (SnapPhotoCamera2Activity) toCamera(begin("SET_CAM_MODE", "camera_mode_2"), false);
        SurfaceTexture texture = new SurfaceTexture(0);
        cam.textureView.setSurfaceTexture(texture);
        cam.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 480, 640);
        settle(() -> cam.captureSession != null);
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
        new ImageSaver(cam, new Still(), cam.photoFile).run();
        new CaptureCompleteCallback(cam).onCaptureCompleted(cam.captureSession, null, null);
        assertEquals(ResultRecvActivity.class, go().getClass());
        assertEquals(new File(cam.getFilesDir(), "photo.jpg"), cam.photoFile);
        assertTrue(cam.photoFile.length() > 0);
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
                public ByteBuffer getBuffer() {
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    try {
                        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
                    } catch (IOException e) {
                        throw new AssertionError(e);
                    }
                    return ByteBuffer.wrap(jpeg.toByteArray());
                }
            }};
        }
    }

    @Test
    public void stopsAndErrorsOpenTheirScreens() throws Exception {
        begin("SET_MOBILE_TYPE", Host.app().getString(R.string.alc_mobile));
        device = Breathalyzer.connectTo(app);
        assertEquals(ConfirmDevice1Activity.class, go().getClass());
        device.error(7);
        Activity err = go();
        assertEquals(ErrCommandActivity.class, err.getClass());
        assertTrue(Host.texts(err), Host.texts(err).contains("(Code 07)"));

        surface(toCamera(begin(), false));
        assertEquals(DiscontinuedActivity.class, send(Breathalyzer.DISCONTINUE).getClass());

        surface(toCamera(begin(), false));
        assertEquals(ResultRecvActivity.class, send(Breathalyzer.CALCULATE).getClass());
        screen.get().findViewById(R.id.ButtonDisc).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(DiscontinuedActivity.class, go().getClass());

        begin();
        device = Breathalyzer.connectTo(app);
        assertEquals(RecvErrActivity.class, send(Breathalyzer.CALCULATE).getClass());

        surface(toCamera(begin(), false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(ComErrActivity.class, go().getClass());
    }
}
