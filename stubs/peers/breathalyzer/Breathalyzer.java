/*
 * Stand-in for the Bluetooth breathalyzer, a device that can't be had here. Under Robolectric it connects, as
 * the serial-port client, to the RFCOMM server socket on which the app listens, and writes the device's
 * frames into that connection: 4 header bytes, the data length N, N data bytes whose first is the command,
 * 2 trailer bytes. Commands: 16 ready, 17 start photo, 18 breath detected, 19 reset, 20 calculate,
 * 21 result (count, value d.ddd, serial), 23 error with a code, 24 discontinue.
 */
package breathalyzer;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;
import java.util.Map;

public class Breathalyzer {
    public static final int READY = 16;
    public static final int START_PHOTO = 17;
    public static final int BREATH = 18;
    public static final int RESET = 19;
    public static final int CALCULATE = 20;
    public static final int RESULT = 21;
    public static final int ERROR = 23;
    public static final int DISCONTINUE = 24;

    private final OutputStream toPhone;

    private Breathalyzer(BluetoothSocket socket) {
        toPhone = ((ShadowBluetoothSocket) Shadow.extract(socket)).getInputStreamFeeder();
    }

    /** Connects to the listening socket that the app holds somewhere below its Application object. */
    public static Breathalyzer connectTo(Object application) {
        BluetoothServerSocket server = findServerSocket(application, 4, new IdentityHashMap<>());
        if (server == null) {
            throw new IllegalStateException("the app is not listening");
        }
        ShadowBluetoothServerSocket shadow = Shadow.extract(server);
        return new Breathalyzer(shadow.deviceConnected(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
    }

    private static BluetoothServerSocket findServerSocket(Object node, int depth, Map<Object, Object> seen) {
        if (node instanceof BluetoothServerSocket) {
            return (BluetoothServerSocket) node;
        }
        if (node == null || depth == 0 || seen.put(node, node) != null || node.getClass().getName().startsWith("java.")) {
            return null;
        }
        for (Class<?> type = node.getClass(); type != null && !type.getName().startsWith("android."); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    BluetoothServerSocket found = findServerSocket(field.get(node), depth - 1, seen);
                    if (found != null) {
                        return found;
                    }
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // a field that can't be read can't hold the socket
                }
            }
        }
        return null;
    }

    /** One frame: header, N, the command and its data, trailer. */
    public static byte[] frame(int command, byte... data) {
        byte[] frame = new byte[data.length + 8];
        frame[0] = 0x02;
        frame[4] = (byte) (data.length + 1);
        frame[5] = (byte) command;
        System.arraycopy(data, 0, frame, 6, data.length);
        frame[frame.length - 2] = 0x03;
        return frame;
    }

    public void send(int command, byte... data) throws IOException {
        write(frame(command, data));
    }

    public void write(byte[] bytes) throws IOException {
        toPhone.write(bytes);
        toPhone.flush();
    }

    /** Command 21: the count (5 characters), the value as d.ddd and the 12-character serial. */
    public void result(String count, String value, String serial) throws IOException {
        send(RESULT, (count + value.replace(".", "") + serial).getBytes(StandardCharsets.US_ASCII));
    }

    /** Command 23 with the device's error code. */
    public void error(int code) throws IOException {
        send(ERROR, (byte) code);
    }
}
