package com.evdavan.william.evdavan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Bluetooth LE link between the phone and one meter. It scans for the advertised name in
 * bluetoothName, connects, and uses the first GATT service that has a NOTIFY characteristic (frames
 * from the meter) and a WRITE characteristic (frames to the meter). Notifications are joined and
 * cut into the meter's frames ('/', type, address, a byte, the data length, the data, '!' CR LF,
 * CRC and an optional 0x16), which reach the value callback one at a time; bytes that form no
 * whole frame go on as one piece after a pause. Every callback runs on the main thread.
 * <p>
 * connectStu is -1 when idle or failed, 0 while scanning or connecting and 1 once the link is up.
 * scanCallback hears 1 when the link is up, 2 when scanning or connecting failed and 3 when an
 * established link dropped. After a drop the meter is looked for again while bluetoothName is
 * set, which is why the screens clear it before closing the link.
 */
@SuppressLint("MissingPermission")
public class bluetooth {

    public static int connectStu = -1;
    public static String bluetoothName = "";
    public static String meterid = "";
    public static ScanCallback scanCallback;

    /** Client Characteristic Configuration descriptor, fixed by the Bluetooth specification. */
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** How long one scan looks for the meter before reporting a failure. */
    private static final long SCAN_TIMEOUT_MS = 20000;
    /** A pause this long between notifications hands on bytes that form no whole frame. */
    private static final long FRAME_GAP_MS = 100;
    /** Payload of one write at the default ATT MTU of 23. */
    private static final int CHUNK_SIZE = 20;

    private static Handler mainHandler;
    private static Context appContext;
    private static BluetoothAdapter adapter;
    private static BluetoothLeScanner scanner;
    private static boolean scanning;
    private static BluetoothGatt gatt;
    private static BluetoothGattCharacteristic writeCharacteristic;
    private static BluetoothGattCharacteristic notifyCharacteristic;
    private static boolean linkUp;
    /** Whether the link of the current attempt came up, so that a drop reads 3 and not 2. */
    private static boolean everLinked;

    private static ConnectionStateChangeCallback connectionStateChangeCallback;
    private static CharacteristicChangedCallback characteristicChangedCallback;
    private static ConcenedToDOCallback concenedToDOCallback;

    private static final LinkedList<byte[]> writeQueue = new LinkedList<>();
    private static boolean writing;
    private static final ByteArrayOutputStream frameBuffer = new ByteArrayOutputStream();

    /**
     * Checks the phone and keeps the adapter for the scan: 1 when the phone has no Bluetooth LE,
     * 2 when location is off (scans find nothing without it), 3 when Bluetooth is off, 0 when
     * ready.
     */
    public static int bluetoothAdapterInit(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (!appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return 1;
        }
        BluetoothManager manager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            return 1;
        }
        if (!isLocationEnabled(appContext)) {
            return 2;
        }
        if (!adapter.isEnabled()) {
            return 3;
        }
        return 0;
    }

    private static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Scans for the device named bluetoothName and connects to it when found. The outcome reaches
     * scanCallback. Throws IllegalStateException when bluetoothAdapterInit has not found a
     * working adapter or Bluetooth is off.
     */
    public static void startBluetoothDevicesDiscovery() {
        onBLEConnectionStateChange(isConnect -> {
            int state = isConnect ? 1 : (everLinked ? 3 : 2);
            if (scanCallback != null) {
                scanCallback.callback(state);
            }
        });
        startScan();
    }

    private static void startScan() {
        if (adapter == null || appContext == null) {
            throw new IllegalStateException("bluetoothAdapterInit has not found an adapter");
        }
        if (!adapter.isEnabled()) {
            throw new IllegalStateException("Bluetooth is off");
        }
        BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
        if (leScanner == null) {
            throw new IllegalStateException("no Bluetooth LE scanner");
        }
        stopBluetoothDevicesDiscovery();
        closeGatt();
        everLinked = false;
        connectStu = 0;
        scanner = leScanner;
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        scanner.startScan(null, settings, leScanCallback);
        scanning = true;
        main().postDelayed(scanTimeout, SCAN_TIMEOUT_MS);
    }

    public static void stopBluetoothDevicesDiscovery() {
        main().removeCallbacks(scanTimeout);
        if (scanning && scanner != null) {
            try {
                scanner.stopScan(leScanCallback);
            } catch (RuntimeException e) {
                // Bluetooth was turned off meanwhile, which ends the scan anyway.
            }
        }
        scanning = false;
    }

    private static final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            if (!scanning) {
                return;
            }
            stopBluetoothDevicesDiscovery();
            connectStu = -1;
            notifyConnectionState(false);
        }
    };

    private static final android.bluetooth.le.ScanCallback leScanCallback = new android.bluetooth.le.ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            main().post(() -> onDeviceFound(result));
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (final ScanResult result : results) {
                main().post(() -> onDeviceFound(result));
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            main().post(() -> {
                if (!scanning) {
                    return;
                }
                stopBluetoothDevicesDiscovery();
                connectStu = -1;
                notifyConnectionState(false);
            });
        }
    };

    private static void onDeviceFound(ScanResult result) {
        if (!scanning || bluetoothName == null || bluetoothName.isEmpty()) {
            return;
        }
        String name = null;
        if (result.getScanRecord() != null) {
            name = result.getScanRecord().getDeviceName();
        }
        if (name == null) {
            try {
                name = result.getDevice().getName();
            } catch (RuntimeException e) {
                name = null;
            }
        }
        if (!bluetoothName.equals(name)) {
            return;
        }
        stopBluetoothDevicesDiscovery();
        createBLEConnection(result.getDevice());
    }

    private static void createBLEConnection(BluetoothDevice device) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                gatt = device.connectGatt(appContext, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                gatt = device.connectGatt(appContext, false, gattCallback);
            }
        } catch (RuntimeException e) {
            gatt = null;
        }
        if (gatt == null) {
            linkLost();
        }
    }

    private static final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            main().post(() -> {
                if (g != gatt) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    g.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    if (!g.discoverServices()) {
                        linkLost();
                    }
                } else if (newState != BluetoothProfile.STATE_CONNECTING) {
                    linkLost();
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            main().post(() -> {
                if (g != gatt) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    linkLost();
                    return;
                }
                getBLEDeviceServices(services -> useSerialService(services));
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            main().post(() -> {
                if (g != gatt || !CCCD_UUID.equals(descriptor.getUuid())) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    linkReady();
                } else {
                    linkLost();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            main().post(() -> {
                if (g != gatt) {
                    return;
                }
                writing = false;
                writeNext();
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(final BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            received(g, value == null ? new byte[0] : value.clone());
        }

        /** Called instead of the two-argument form from Android 13 on. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            received(g, value == null ? new byte[0] : value.clone());
        }
    };

    /** Hands the UUIDs of the discovered services, in the device's order, to the callback. */
    private static void getBLEDeviceServices(GetServicesCallback callback) {
        List<String> uuids = new ArrayList<>();
        for (BluetoothGattService service : gatt.getServices()) {
            uuids.add(service.getUuid().toString());
        }
        callback.callback(uuids);
    }

    /**
     * Takes the first service with a NOTIFY and a WRITE (or WRITE_NO_RESPONSE) characteristic and
     * turns the notifications on; the link counts as up once the meter accepted that.
     */
    private static void useSerialService(List<String> serviceUuids) {
        for (String uuid : serviceUuids) {
            BluetoothGattService service = gatt.getService(UUID.fromString(uuid));
            if (service == null) {
                continue;
            }
            BluetoothGattCharacteristic notify = null;
            BluetoothGattCharacteristic write = null;
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                int props = c.getProperties();
                if (notify == null && (props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    notify = c;
                }
                if (write == null && (props & (BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    write = c;
                }
            }
            if (notify != null && write != null) {
                notifyCharacteristic = notify;
                writeCharacteristic = write;
                enableNotification();
                return;
            }
        }
        linkLost();
    }

    @SuppressWarnings("deprecation")
    private static void enableNotification() {
        if (!gatt.setCharacteristicNotification(notifyCharacteristic, true)) {
            linkLost();
            return;
        }
        BluetoothGattDescriptor cccd = notifyCharacteristic.getDescriptor(CCCD_UUID);
        if (cccd == null) {
            linkReady();
            return;
        }
        cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(cccd)) {
            linkLost();
        }
    }

    private static void linkReady() {
        linkUp = true;
        everLinked = true;
        connectStu = 1;
        notifyConnectionState(true);
        if (concenedToDOCallback != null) {
            concenedToDOCallback.callback();
        }
    }

    /**
     * Ends the current attempt or link. A dropped link is looked for again while bluetoothName is
     * still set; a failed attempt is not retried.
     */
    private static void linkLost() {
        boolean wasUp = linkUp;
        closeGatt();
        connectStu = -1;
        notifyConnectionState(false);
        if (wasUp && bluetoothName != null && !bluetoothName.isEmpty()) {
            try {
                startScan();
            } catch (RuntimeException e) {
                connectStu = -1;
                notifyConnectionState(false);
            }
        }
    }

    private static void closeGatt() {
        linkUp = false;
        writeCharacteristic = null;
        notifyCharacteristic = null;
        writeQueue.clear();
        writing = false;
        main().removeCallbacks(deliverFrame);
        frameBuffer.reset();
        if (gatt != null) {
            BluetoothGatt g = gatt;
            gatt = null;
            try {
                g.disconnect();
            } catch (RuntimeException e) {
            }
            try {
                g.close();
            } catch (RuntimeException e) {
            }
        }
    }

    private static void onBLEConnectionStateChange(ConnectionStateChangeCallback callback) {
        connectionStateChangeCallback = callback;
    }

    /** Stops reporting connection changes to scanCallback. */
    public static void offBLEConnectionStateChange() {
        connectionStateChangeCallback = null;
    }

    private static void notifyConnectionState(boolean isConnect) {
        if (connectionStateChangeCallback != null) {
            connectionStateChangeCallback.callback(isConnect);
        }
    }

    /** Disconnects and releases the link; an established or connecting link goes back to connectStu -1. */
    public static void closeBLEConnection() {
        if (connectStu == 1 || gatt != null) {
            connectStu = -1;
        }
        closeGatt();
    }

    public static boolean isconnect() {
        return linkUp && gatt != null;
    }

    /** Sets the receiver of the meter's frames; it replaces the previous one. */
    public static void onBLECharacteristicValueChange(CharacteristicChangedCallback callback) {
        characteristicChangedCallback = callback;
    }

    /** Sets what runs each time a link to the meter comes up; it replaces the previous one. */
    public static void onBLEConcenedToDO(ConcenedToDOCallback callback) {
        concenedToDOCallback = callback;
    }

    private static void received(final BluetoothGatt g, final byte[] value) {
        main().post(() -> {
            if (g != gatt) {
                return;
            }
            frameBuffer.write(value, 0, value.length);
            byte[] b = frameBuffer.toByteArray();
            int at = 0;
            for (int length; (length = frameLength(b, at)) > 0; at += length) {
                if (characteristicChangedCallback != null) {
                    characteristicChangedCallback.callback(Arrays.copyOfRange(b, at, at + length));
                }
            }
            frameBuffer.reset();
            frameBuffer.write(b, at, b.length - at);
            main().removeCallbacks(deliverFrame);
            main().postDelayed(deliverFrame, FRAME_GAP_MS);
        });
    }

    /**
     * Length of the whole frame at b[at], or -1 while it is not complete. A frame that ends with
     * the buffer waits for the pause, as its 0x16 may still come.
     */
    private static int frameLength(byte[] b, int at) {
        if (b.length - at < 10 || b[at] != '/') {
            return -1;
        }
        int end = at + 10 + (b[at + 9] & 0xFF) + 5;
        if (end >= b.length) {
            return -1;
        }
        return end - at + (b[end] == 0x16 ? 1 : 0);
    }

    private static final Runnable deliverFrame = new Runnable() {
        @Override
        public void run() {
            byte[] frame = frameBuffer.toByteArray();
            frameBuffer.reset();
            if (frame.length > 0 && characteristicChangedCallback != null) {
                characteristicChangedCallback.callback(frame);
            }
        }
    };

    /** Upper-case hex without separators; "" for null. */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] digits = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(digits[(b >> 4) & 0x0F]).append(digits[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Writes the bytes spelled by hex to the meter, in 20-byte writes when inChunks is true (in
     * one write otherwise). Nothing is sent while the link is down or when hex is not valid hex.
     */
    public static void easySendData(String hex, final boolean inChunks) {
        final byte[] data = hexToBytes(hex);
        if (data == null || data.length == 0) {
            return;
        }
        Runnable send = () -> {
            if (!isconnect() || writeCharacteristic == null) {
                return;
            }
            int step = inChunks ? CHUNK_SIZE : data.length;
            for (int i = 0; i < data.length; i += step) {
                writeQueue.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + step)));
            }
            writeNext();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            send.run();
        } else {
            main().post(send);
        }
    }

    /** One write at a time: the next chunk goes out when the previous write was confirmed. */
    @SuppressWarnings("deprecation")
    private static void writeNext() {
        if (writing || gatt == null || writeCharacteristic == null || writeQueue.isEmpty()) {
            return;
        }
        byte[] chunk = writeQueue.poll();
        boolean noResponse = (writeCharacteristic.getProperties()
                & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0;
        writeCharacteristic.setWriteType(noResponse
                ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        writeCharacteristic.setValue(chunk);
        writing = gatt.writeCharacteristic(writeCharacteristic);
        if (!writing) {
            // The stack refused the write; the rest of that frame would be useless to the meter.
            writeQueue.clear();
        }
    }

    private static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        String s = hex.replaceAll("\\s", "");
        if (s.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    private static synchronized Handler main() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
