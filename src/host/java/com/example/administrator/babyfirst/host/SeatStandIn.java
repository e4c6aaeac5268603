// The child seat stand-in of the phone host (a device, not the app): it advertises, serves its GATT services and answers as the seat does.
package com.example.administrator.babyfirst.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.example.administrator.babyfirst.bleservice.BleDefinedUUIDs.Characteristic;
import com.example.administrator.babyfirst.bleservice.BleDefinedUUIDs.Descriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A seat named "BabyFirst" in range of the phone. While the app scans it advertises every half
 * second; a connection (connectGatt) is served by Robolectric's ShadowBluetoothGatt, whose
 * callbacks the seat takes over and hands to the app each on a daemon thread of its own, as the
 * phone's Bluetooth stack does. Like Android, the phone broadcasts ACL_CONNECTED when a link comes
 * up and ACL_DISCONNECTED when it goes down; out of range the seat neither advertises nor links.
 */
public class SeatStandIn {
    public static final String NAME = "BabyFirst";
    public static final String ADDRESS = "C4:BE:84:00:00:01";
    private static final UUID STATUS_SERVICE = UUID.fromString("6b1e0100-4c2a-4f6e-9d8b-0a5f3c7e2d10");
    private static final UUID COMMAND_SERVICE = UUID.fromString("6b1e0200-4c2a-4f6e-9d8b-0a5f3c7e2d10");
    private static final UUID SENSOR_SERVICE = UUID.fromString("6b1e0300-4c2a-4f6e-9d8b-0a5f3c7e2d10");
    private static final long ADVERTISING_INTERVAL = 500;
    private static final Map<String, UUID> CHARACTERISTICS = new LinkedHashMap<>();

    static {
        CHARACTERISTICS.put("flags", Characteristic.CALL_POLICE);
        CHARACTERISTICS.put("seattemp", Characteristic.SEAT_TEMP);
        CHARACTERISTICS.put("battery", Characteristic.SEAT_ELECTRIC);
        CHARACTERISTICS.put("cabintemp", Characteristic.CAR_TEMP);
        CHARACTERISTICS.put("humidity", Characteristic.CAR_HUMIDITY);
    }

    private static SeatStandIn instance;

    private final Map<String, Integer> state = new LinkedHashMap<>();
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private volatile Thread advertiser;
    private volatile boolean stopped;
    private volatile byte[] lastWrite;
    private volatile boolean inRange = true;
    private final Queue<String> received = new ConcurrentLinkedQueue<>();
    private BluetoothDevice device;

    private SeatStandIn() {
        state.put("flags", 0);
        state.put("seattemp", 25);
        state.put("battery", 80);
        state.put("cabintemp", 26);
        state.put("humidity", 50);
        state.put("rssi", -60);
    }

    /** The seat of this run; a new one (default state) after stop(). */
    public static synchronized SeatStandIn get() {
        if (instance == null) {
            instance = new SeatStandIn();
        }
        return instance;
    }

    /** Brings the seat in range of the phone's adapter; call on the main thread once the app's Robolectric environment is up. */
    public synchronized void start() {
        if (advertiser != null || stopped) {
            return;
        }
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadowDevice = Shadows.shadowOf(device);
        shadowDevice.setName(NAME);
        shadowDevice.setGattConnectionInterceptor(this::attach);
        advertiser = new Thread(() -> {
            while (!stopped) {
                advertise(adapter);
                try {
                    Thread.sleep(ADVERTISING_INTERVAL);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "seat-advertiser");
        advertiser.setDaemon(true);
        advertiser.start();
    }

    /** Takes the seat away for good: no adverts, no more callbacks. */
    public void stop() {
        synchronized (SeatStandIn.class) {
            if (instance == this) {
                instance = null;
            }
        }
        stopped = true;
        Thread thread = advertiser;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Sets flags, seattemp, battery, cabintemp, humidity or rssi (decimal or 0x hex); a changed reading is notified where the app asked for it.
     * range out takes the seat out of the phone's range (its links drop), range in brings it back.
     */
    public synchronized void set(String key, String value) {
        if ("range".equals(key)) {
            if (!"in".equals(value) && !"out".equals(value)) {
                throw new IllegalArgumentException("seat range in|out");
            }
            inRange = "in".equals(value);
            if (!inRange) {
                drop();
            }
            return;
        }
        if (!state.containsKey(key)) {
            throw new IllegalArgumentException("the seat has no " + key);
        }
        int number = Integer.decode(value);
        if (state.put(key, number) == number) {
            return;
        }
        for (Link link : links) {
            if ("rssi".equals(key)) {
                link.shadow.setRssi(number);
            } else {
                link.changed(CHARACTERISTICS.get(key), encode(key));
            }
        }
    }

    /** Every link that is up goes down, as when the phone's Bluetooth is switched off or the seat leaves its range. */
    public void drop() {
        for (Link link : links) {
            if (link.up) {
                link.shadow.notifyDisconnection(ADDRESS);
            }
        }
    }

    /** What the app wrote to the seat since the last call, each write as hex bytes. */
    public List<String> received() {
        List<String> writes = new ArrayList<>();
        for (String write; (write = received.poll()) != null; ) {
            writes.add(write);
        }
        return writes;
    }

    /** What the app last wrote to SEND_COMMEND, or null. */
    public byte[] lastWrite() {
        byte[] value = lastWrite;
        return value == null ? null : value.clone();
    }

    // the status byte and percentages as one signed byte, temperatures as 16-bit little-endian
    private byte[] encode(String key) {
        int value = state.get(key);
        if ("seattemp".equals(key) || "cabintemp".equals(key)) {
            return new byte[]{(byte) value, (byte) (value >> 8)};
        }
        return new byte[]{(byte) value};
    }

    private synchronized int rssi() {
        return state.get("rssi");
    }

    private boolean reachable() {
        return inRange && BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    private void advertise(BluetoothAdapter adapter) {
        if (!reachable()) {
            return;
        }
        List<BluetoothAdapter.LeScanCallback> scanners;
        try {
            scanners = new ArrayList<>(Shadows.shadowOf(adapter).getLeScanCallbacks());
        } catch (ConcurrentModificationException e) {
            return; // a scan started or stopped just now: the next advert finds it
        }
        final int rssi = rssi();
        final byte[] record = scanRecord();
        for (final BluetoothAdapter.LeScanCallback scanner : scanners) {
            dispatch(() -> scanner.onLeScan(device, rssi, record));
        }
    }

    // flags (LE general discoverable, no BR/EDR) and the complete local name
    private static byte[] scanRecord() {
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[5 + name.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (name.length + 1);
        record[4] = 0x09;
        System.arraycopy(name, 0, record, 5, name.length);
        return record;
    }

    private void dispatch(Runnable callback) {
        if (stopped) {
            return;
        }
        Thread thread = new Thread(callback, "seat-callback");
        thread.setDaemon(true);
        thread.start();
    }

    // the phone's broadcast of a link to the seat coming up or going down, on its main thread
    private void broadcast(String action) {
        final Intent intent = new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!stopped) {
                RuntimeEnvironment.getApplication().sendBroadcast(intent);
            }
        });
    }

    // a new connectGatt: the seat's services on it, its callbacks taken over, connected at once when in reach
    private synchronized void attach(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadows.shadowOf(gatt);
        Link link = new Link(gatt, shadow, shadow.getGattCallback());
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        int notify = read | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        link.serve(new OrderedService(STATUS_SERVICE, 1),
                characteristic(Characteristic.CALL_POLICE, notify, encode("flags")),
                characteristic(Characteristic.Device_Name, read, NAME.getBytes(StandardCharsets.US_ASCII)));
        link.serve(new OrderedService(COMMAND_SERVICE, 2),
                characteristic(Characteristic.SEND_COMMEND, read | BluetoothGattCharacteristic.PROPERTY_WRITE, new byte[]{0}));
        link.serve(new OrderedService(SENSOR_SERVICE, 3),
                characteristic(Characteristic.SEAT_TEMP, notify, encode("seattemp")),
                characteristic(Characteristic.SEAT_ELECTRIC, notify, encode("battery")),
                characteristic(Characteristic.CAR_TEMP, notify, encode("cabintemp")),
                characteristic(Characteristic.CAR_HUMIDITY, notify, encode("humidity")));
        shadow.setRssi(state.get("rssi"));
        shadow.setGattCallback(link);
        links.add(link);
        if (reachable()) {
            shadow.notifyConnection(ADDRESS);
        }
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties, byte[] value) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            ch.addDescriptor(new BluetoothGattDescriptor(Descriptor.CHAR_CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        ch.setValue(value);
        return ch;
    }

    // ShadowBluetoothGatt discovers services out of a HashSet: small fixed hash codes keep them in this order
    private static class OrderedService extends BluetoothGattService {
        private final int order;

        OrderedService(UUID uuid, int order) {
            super(uuid, SERVICE_TYPE_PRIMARY);
            this.order = order;
        }

        @Override
        public int hashCode() {
            return order;
        }
    }

    /** One connection: the shadow calls it on the caller's thread, it hands each event to the app on a thread of its own. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final ShadowBluetoothGatt shadow;
        private final BluetoothGattCallback app;
        private final List<BluetoothGattService> services = new ArrayList<>();
        private final Set<UUID> notifying = Collections.newSetFromMap(new ConcurrentHashMap<UUID, Boolean>());
        volatile boolean up;

        Link(BluetoothGatt gatt, ShadowBluetoothGatt shadow, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.shadow = shadow;
            this.app = app;
        }

        void serve(BluetoothGattService service, BluetoothGattCharacteristic... chars) {
            for (BluetoothGattCharacteristic ch : chars) {
                service.addCharacteristic(ch);
                if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    shadow.allowCharacteristicNotification(ch);
                }
            }
            services.add(service);
            shadow.addDiscoverableService(service);
        }

        void changed(UUID uuid, final byte[] value) {
            for (BluetoothGattService service : services) {
                final BluetoothGattCharacteristic ch = service.getCharacteristic(uuid);
                if (ch != null) {
                    ch.setValue(value);
                    if (notifying.contains(uuid)) {
                        answer(() -> app.onCharacteristicChanged(gatt, ch, value.clone()));
                    }
                }
            }
        }

        // nothing reaches the phone from a seat it is not connected to
        private void answer(Runnable callback) {
            if (up) {
                dispatch(callback);
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (!reachable()) {
                    return; // out of reach the attempt gets no answer
                }
                if (!up) {
                    up = true;
                    broadcast(BluetoothDevice.ACTION_ACL_CONNECTED);
                }
            } else if (up) {
                up = false;
                broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            } else {
                return;
            }
            dispatch(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            answer(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt g, final BluetoothGattCharacteristic ch, final byte[] value, final int status) {
            answer(() -> app.onCharacteristicRead(g, ch, value, status));
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic ch, final int status) {
            if (up) {
                if (ch.getUuid().equals(Characteristic.SEND_COMMEND)) {
                    lastWrite = ch.getValue().clone();
                }
                StringBuilder hex = new StringBuilder();
                for (byte b : ch.getValue()) {
                    hex.append(hex.length() > 0 ? " " : "").append(String.format("%02x", b));
                }
                received.add(hex.toString());
            }
            answer(() -> app.onCharacteristicWrite(g, ch, status));
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            if (descriptor.getUuid().equals(Descriptor.CHAR_CLIENT_CONFIG)) {
                UUID uuid = descriptor.getCharacteristic().getUuid();
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    notifying.add(uuid);
                } else {
                    notifying.remove(uuid);
                }
            }
            answer(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt g, final int rssi, final int status) {
            answer(() -> app.onReadRemoteRssi(g, rssi, status));
        }
    }
}
