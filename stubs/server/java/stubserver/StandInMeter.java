/*
 * Stand-in for a prepaid meter's Bluetooth side, which is a device and so not rebuilt. It advertises
 * "CNY" and its id through Robolectric's Bluetooth shadows; a GATT connection to it finds one serial
 * service (a notify and a write characteristic). Each frame written to it (the frames of
 * LinkMethods' comment) is answered by notifications of 20 bytes:
 * - an instant read ('/' '?' its address, 08 0B "1000", the phone's clock): its registers as
 *   '/' '=' address 08 38 "1000", the clock back, balance, total and overdraft (bytes 20, 28 and 36,
 *   8 ASCII digits in hundredths each), '0's up to the relay flag at byte 65 ('0' on), '!' CR LF,
 *   CRC, 0x16;
 * - Wi-Fi settings ('/' '?' AA AA AA AA AA AA 08 len "1001" "ssid:..,password:..,"): kept and
 *   answered '/' '?' address 08 04 "1001" '!' CR LF CRC;
 * - any other frame for it (a token from the server, a queued command): taken, a token adding its
 *   kWh to the balance, and answered with its token request '/' 0x8F address 00 04 "1001" '!' CR LF
 *   CRC 0x16, by which it asks for the next one.
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;


/** A meter within Bluetooth range of the phone (see the top of this file). */
public class StandInMeter {
    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String id;
    public final byte[] address;
    public float balance;
    public float total;
    /** Every frame it received, as upper-case hex. */
    public final List<String> frames = new ArrayList<>();
    /** The Wi-Fi settings last written to it, "ssid:..,password:..,". */
    public String wifi;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private boolean inRange = true;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    /** A meter in range of the phone's adapter, advertising its name. */
    public StandInMeter(BluetoothAdapter adapter, String id, float balance, float total) {
        this.id = id;
        this.address = LinkMethods.address(id);
        this.balance = balance;
        this.total = total;
        device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        byte[] name = ("CNY" + id).getBytes(StandardCharsets.US_ASCII);
        byte[] advert = new byte[name.length + 2];
        advert[0] = (byte) (name.length + 1);
        advert[1] = 0x09; // complete local name
        System.arraycopy(name, 0, advert, 2, name.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advert), -60, 0));
    }

    /** Whether a phone holds an open GATT link to it. */
    public boolean linked() {
        return gatt != null && !shadowOf(gatt).isClosed() && shadowOf(gatt).isConnected();
    }

    /** The link drops for a moment (the meter stays in range). */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /** The meter goes out of range: the link drops and a new attempt to connect gets no answer. */
    public void goAway() {
        inRange = false;
        dropLink();
    }

    private void connected(BluetoothGatt newGatt) {
        if (!inRange) {
            return;
        }
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        app = shadowOf(gatt).getGattCallback();
        // The meter hears the phone's writes; everything else goes on to the app as the stack does.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                take(c.getValue());
                app.onCharacteristicWrite(g, c, status);
            }
        });
        handler.post(gatt::connect);
    }

    private void take(byte[] chunk) {
        buffer.write(chunk, 0, chunk.length);
        byte[] b = buffer.toByteArray();
        int length = b[0] == '/' ? LinkMethods.frameLength(b, 0, b.length) : b.length;
        if (length < 0) {
            return;
        }
        buffer.reset();
        if (b[0] != '/') {
            return;
        }
        byte[] frame = Arrays.copyOf(b, length);
        frames.add(hex(frame));
        byte[] answer = answer(frame);
        for (int i = 0; answer != null && i < answer.length; i += 20) {
            byte[] part = Arrays.copyOfRange(answer, i, Math.min(answer.length, i + 20));
            handler.post(() -> notifyPhone(part));
        }
    }

    @SuppressWarnings("deprecation")
    private void notifyPhone(byte[] part) {
        if (linked()) {
            notify.setValue(part);
            app.onCharacteristicChanged(gatt, notify, part);
        }
    }

    private byte[] answer(byte[] f) {
        String command = new String(f, 10, 4, StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (f[1] == '?' && (f[2] & 0xFF) == 0xAA && command.equals("1001")) {
            wifi = new String(f, 14, f.length - 19, StandardCharsets.US_ASCII);
            out.write(new byte[]{'/', '?'}, 0, 2);
            out.write(address, 0, 6);
            out.write(new byte[]{0x08, 0x04, '1', '0', '0', '1'}, 0, 6);
            return LinkMethods.withCrc(out, false);
        }
        if (!Arrays.equals(address, Arrays.copyOfRange(f, 2, 8))) {
            return null;
        }
        if (f[1] == '?' && command.equals("1000")) {
            out.write(new byte[]{'/', '='}, 0, 2);
            out.write(address, 0, 6);
            out.write(new byte[]{0x08, 0x38, '1', '0', '0', '0'}, 0, 6);
            out.write(f, 14, 6);
            for (float register : new float[]{balance, total, 0}) {
                byte[] digits = String.format("%08d", Math.round(register * 100)).getBytes(StandardCharsets.US_ASCII);
                out.write(digits, 0, 8);
            }
            while (out.size() < 66) {
                out.write('0');
            }
            return LinkMethods.withCrc(out, true);
        }
        if (f[1] == '#') {
            balance += Integer.parseInt(new String(f, 8, 8, StandardCharsets.US_ASCII)) / 100f;
        }
        out.write(new byte[]{'/', (byte) 0x8F}, 0, 2);
        out.write(address, 0, 6);
        out.write(new byte[]{0x00, 0x04, '1', '0', '0', '1'}, 0, 6);
        return LinkMethods.withCrc(out, true);
    }

    public static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x & 0xFF));
        }
        return s.toString();
    }
}
