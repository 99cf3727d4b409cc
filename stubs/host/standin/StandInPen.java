/*
 * Stand-in pen: plays the Bluetooth LE smart pen behind Robolectric's Bluetooth shadows, for tests
 * and runs (not compiled into the app). The pen itself is a device and is not rebuilt; this answers
 * the app's scan with a named device, accepts the GATT connection and offers the services of
 * com.dalnolio.ble.GattUuids, answers the command packets the controller writes, streams real-time
 * points and sends its stored pages as files in the format TripleChannelDecoder decodes, followed
 * by their CRC32. It also binds BluetoothLeService for Robolectric, as the system would.
 * Whoever starts it gives it its pages.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;

import com.dalnolio.ble.GattUuids;
import com.dalnolio.digitalNote.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

public class StandInPen {

    /** Milliseconds the pen takes to answer, as a device would. */
    private static final long LATENCY = 20;

    private final String address;
    private String name;
    private final String bleVersion;
    private final List<int[][]> pages = new ArrayList<>();
    private final List<byte[]> commands = new ArrayList<>();
    private final ExecutorService radio = Executors.newSingleThreadExecutor();
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private final BluetoothGattCharacteristic commandNotify = notifying(GattUuids.CHARACTERISTIC_COMMAND_NOTIFY);
    private final BluetoothGattCharacteristic realTime = notifying(GattUuids.CHARACTERISTIC_REAL_TIME);
    private final BluetoothGattCharacteristic uploadFile = notifying(GattUuids.CHARACTERISTIC_UPLOAD_FILE_NOTIFY);
    private int[][] offered;
    private int[][] sent;
    private boolean corruptNextCrc;
    private int pageCode = 1;

    public StandInPen(String address, String name, String bleVersion) {
        this.address = address;
        this.name = name;
        this.bleVersion = bleVersion;
    }

    /** Stores a page of {x, y, pressure} samples; the newest page is sent first. */
    public synchronized StandInPen addPage(int[][] points) {
        pages.add(points);
        return this;
    }

    public synchronized List<int[][]> pages() {
        return new ArrayList<>(pages);
    }

    public synchronized String name() {
        return name;
    }

    public String address() {
        return address;
    }

    /** Every command packet the app wrote to the pen, in order. */
    public synchronized List<byte[]> commands() {
        return new ArrayList<>(commands);
    }

    /** The next file goes out with a CRC that does not match its bytes. */
    public synchronized void corruptNextCrc() {
        corruptNextCrc = true;
    }

    /** Switches Bluetooth on, lets BluetoothLeService bind and waits for a connection. */
    public StandInPen start(Application application) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(new org.robolectric.shadows.ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, BluetoothLeService.class),
                service.onBind(new Intent(application, BluetoothLeService.class)));
        return this;
    }

    /** Answers every LE scan that is running with this pen's advertisement. */
    public void advertise() {
        byte[] nameBytes = name().getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[nameBytes.length + 2];
        record[0] = (byte) (nameBytes.length + 1);
        record[1] = 0x09;
        System.arraycopy(nameBytes, 0, record, 2, nameBytes.length);
        for (BluetoothAdapter.LeScanCallback callback
                : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, -48, record);
        }
    }

    /** Writes on the paper: the points go out in real time, up to three a packet. */
    public void draw(final int[][] points) {
        send(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < points.length; i += 3) {
                    int count = Math.min(3, points.length - i);
                    byte[] packet = new byte[2 + 6 * count];
                    packet[0] = 0x11;
                    packet[1] = (byte) (6 * count);
                    for (int j = 0; j < count; j++) {
                        for (int k = 0; k < 3; k++) {
                            putUint16(packet, 2 + 6 * j + 2 * k, points[i + j][k]);
                        }
                    }
                    notifyApp(realTime, packet);
                }
            }
        });
    }

    /** Turns to another page of the paper; the pen reports its page code. */
    public void turnPage(final int page) {
        send(new Runnable() {
            @Override
            public void run() {
                pageCode = page;
                notifyApp(commandNotify, new byte[]{0x3a, 0x01, (byte) page});
            }
        });
    }

    public void stop() {
        radio.shutdownNow();
        try {
            radio.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Relay());
        BluetoothGattService command = service(GattUuids.SERVICE_COMMAND,
                writable(GattUuids.CHARACTERISTIC_COMMAND_WRITE), commandNotify);
        shadow.addDiscoverableService(command);
        shadow.addDiscoverableService(service(GattUuids.SERVICE_REAL_TIME, realTime));
        shadow.addDiscoverableService(service(GattUuids.SERVICE_UPLOAD,
                writable(GattUuids.CHARACTERISTIC_UPLOAD_WRITE), notifying(GattUuids.CHARACTERISTIC_UPLOAD_NOTIFY)));
        shadow.addDiscoverableService(service(GattUuids.SERVICE_UPLOAD_FILE, uploadFile));
        send(new Runnable() {
            @Override
            public void run() {
                shadow.notifyConnection(address);
            }
        });
    }

    /** Passes the GATT events on to the app and reads the commands it writes. */
    private class Relay extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic.getUuid().equals(GattUuids.CHARACTERISTIC_COMMAND_WRITE)) {
                final byte[] command = characteristic.getValue().clone();
                send(new Runnable() {
                    @Override
                    public void run() {
                        answer(command);
                    }
                });
            }
            app.onCharacteristicWrite(g, characteristic, status);
        }
    }

    private void answer(byte[] command) {
        synchronized (this) {
            commands.add(command);
        }
        int op = command[0] & 0xFF;
        int arg = command.length > 2 ? command[2] & 0xFF : 0;
        switch (op) {
            case 0x21: // real-time or upload mode
                ack(true);
                break;
            case 0x27: // firmware versions: 0 BLE, 1 MCU
                reply(0x28, (arg == 0 ? bleVersion : "MCU_V1.0").getBytes(StandardCharsets.UTF_8));
                break;
            case 0x29: // battery: 85 %, not charging
                notifyApp(commandNotify, new byte[]{0x2a, 0x02, 85, 0});
                break;
            case 0x2B: // device name: 2B 01 00 asks for it, otherwise sets it
                if (command[1] == 1 && arg == 0) {
                    reply(0x2c, name().getBytes(StandardCharsets.UTF_8));
                } else {
                    rename(new String(command, 2, command[1] & 0xFF, StandardCharsets.UTF_8));
                    ack(true);
                }
                break;
            case 0x31: // file count
                int count = pages().size();
                notifyApp(commandNotify, new byte[]{0x32, 0x02, (byte) count, (byte) (count >> 8)});
                break;
            case 0x34: // a file asked for: 1 the newest, 0 the oldest
                offer(arg == 1);
                break;
            case 0x33: // the app is ready for the file offered
                if (arg == 0 && offered != null) {
                    transfer();
                }
                break;
            case 0x39: // the app's CRC result: 0 delete the file, 1 keep it
                synchronized (this) {
                    if (arg == 0 && sent != null) {
                        pages.remove(sent);
                    }
                    sent = null;
                }
                break;
            case 0x3A: // page code
                notifyApp(commandNotify, new byte[]{0x3a, 0x01, (byte) pageCode});
                break;
            default:
                break;
        }
    }

    private void offer(boolean newest) {
        synchronized (this) {
            if (offered != null || sent != null) {
                return;
            }
            if (pages.isEmpty()) {
                ack(false);
                return;
            }
            offered = pages.get(newest ? pages.size() - 1 : 0);
        }
        byte[] file = encode(offered);
        byte[] sizeAndDate = new byte[10];
        sizeAndDate[0] = 0x36;
        sizeAndDate[1] = 0x08;
        putUint32(sizeAndDate, 2, file.length);
        putUint32(sizeAndDate, 6, (int) (System.currentTimeMillis() / 1000));
        notifyApp(commandNotify, sizeAndDate);
    }

    private void transfer() {
        int[][] page;
        boolean corrupt;
        synchronized (this) {
            page = offered;
            offered = null;
            sent = page;
            corrupt = corruptNextCrc;
            corruptNextCrc = false;
        }
        byte[] file = encode(page);
        notifyApp(commandNotify, new byte[]{0x37, 0x01, (byte) 0xBE});
        for (int i = 0; i < file.length; i += 20) {
            notifyApp(uploadFile, Arrays.copyOfRange(file, i, Math.min(file.length, i + 20)));
        }
        notifyApp(commandNotify, new byte[]{0x37, 0x01, (byte) 0xED});
        CRC32 crc = new CRC32();
        crc.update(file);
        byte[] crcPacket = new byte[6];
        crcPacket[0] = 0x38;
        crcPacket[1] = 0x04;
        putUint32(crcPacket, 2, (int) crc.getValue() ^ (corrupt ? 1 : 0));
        notifyApp(commandNotify, crcPacket);
    }

    private synchronized void rename(String newName) {
        name = newName;
        shadowOf(device).setName(newName);
    }

    private void ack(boolean success) {
        notifyApp(commandNotify, new byte[]{0x23, 0x01, (byte) (success ? 0x00 : 0x01)});
    }

    private void reply(int op, byte[] payload) {
        byte[] packet = new byte[payload.length + 2];
        packet[0] = (byte) op;
        packet[1] = (byte) payload.length;
        System.arraycopy(payload, 0, packet, 2, payload.length);
        notifyApp(commandNotify, packet);
    }

    private void send(final Runnable work) {
        radio.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(LATENCY);
                } catch (InterruptedException e) {
                    return;
                }
                work.run();
            }
        });
    }

    private void notifyApp(BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        app.onCharacteristicChanged(gatt, characteristic);
    }

    /**
     * The file format TripleChannelDecoder reads: the three start values (uint16 LE), then blocks
     * of a width byte and ten samples of three deltas, each a sign bit and `width` magnitude bits,
     * most significant first, the block padded to whole bytes. The last block repeats the last
     * point (zero deltas) to fill its ten samples.
     */
    public static byte[] encode(int[][] points) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] previous = {0, 0, 0};
        for (int k = 0; k < 3; k++) {
            out.write(previous[k] & 0xFF);
            out.write(previous[k] >> 8);
        }
        for (int start = 0; start < points.length; start += 10) {
            int[][] deltas = new int[10][3];
            int width = 0;
            for (int i = 0; i < 10; i++) {
                int[] point = points[Math.min(start + i, points.length - 1)];
                for (int k = 0; k < 3; k++) {
                    deltas[i][k] = point[k] - previous[k];
                    width = Math.max(width, 32 - Integer.numberOfLeadingZeros(Math.abs(deltas[i][k])));
                }
                previous = point;
            }
            out.write(width);
            int bits = 0;
            int used = 0;
            for (int[] sample : deltas) {
                for (int delta : sample) {
                    long field = ((delta < 0 ? 1L : 0L) << width) | Math.abs(delta);
                    for (int b = width; b >= 0; b--) {
                        bits = (bits << 1) | (int) ((field >> b) & 1);
                        if (++used == 8) {
                            out.write(bits);
                            bits = 0;
                            used = 0;
                        }
                    }
                }
            }
            if (used > 0) {
                out.write(bits << (8 - used));
            }
        }
        return out.toByteArray();
    }

    private static void putUint16(byte[] packet, int offset, int value) {
        packet[offset] = (byte) value;
        packet[offset + 1] = (byte) (value >> 8);
    }

    private static void putUint32(byte[] packet, int offset, int value) {
        putUint16(packet, offset, value);
        putUint16(packet, offset + 2, value >> 16);
    }

    private static BluetoothGattService service(UUID uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    private static BluetoothGattCharacteristic writable(UUID uuid) {
        return withDescriptor(new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
    }

    private static BluetoothGattCharacteristic notifying(UUID uuid) {
        return withDescriptor(new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
    }

    private static BluetoothGattCharacteristic withDescriptor(BluetoothGattCharacteristic characteristic) {
        characteristic.addDescriptor(new BluetoothGattDescriptor(GattUuids.DESCRIPTOR_COMMAND_NOTIFY,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }
}
