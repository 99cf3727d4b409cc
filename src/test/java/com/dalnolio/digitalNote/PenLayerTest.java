/*
 * Drives DigitalNoteScanner and DigitalNoteController under Robolectric against a StandInPen that
 * holds two pages. The tests cover scanning, version and file-count queries, rename, newest-page
 * import with CRC deletion, a bad CRC, real-time points, key packets and the BLE busy flag.
 * @Before starts a fresh pen and @After stops it. connect() builds a new controller with the
 * shared Recorder and waits for services to be discovered before any command is sent. Recorder
 * keeps each callback's data in concurrent lists or volatile fields, so Waits.until, polling on
 * the test thread, sees values set from other threads.
 */
package com.dalnolio.digitalNote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static elvitec.com.noteandmotion.Waits.until;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dalnolio.ble.BluetoothBondHelper;
import com.dalnolio.digitalNoteLE.DigitalNoteScanner;
import com.dalnolio.digitalNoteLE.DigitalNoteScannerCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.StandInPen;

/**
 * The pen layer driven the way MainActivity and BuildNewPageActivity drive it, against the
 * stand-in pen.
 */
@RunWith(RobolectricTestRunner.class)
public class PenLayerTest {

    private static final String ADDRESS = "C0:FF:EE:00:00:01";
    private static final int[][] PAGE = page(20, 100);

    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    private StandInPen pen;
    private DigitalNoteController controller;

    @Before
    public void startPen() {
        // The 7000-x page is added first and PAGE second. The newest-file import must deliver
        // PAGE, and after the delete the page left begins at x=7000.
        pen = new StandInPen(ADDRESS, "HyPen A5", "A5_V2.1").addPage(page(10, 7000)).addPage(PAGE).start(app);
    }

    @After
    public void stopPen() {
        pen.stop();
    }

    @Test
    public void scanFindsThePenAndTheConnectionAnswersQueries() throws Exception {
        final List<BluetoothDevice> found = new ArrayList<>();
        DigitalNoteScanner scanner = new DigitalNoteScanner(app, new DigitalNoteScannerCallBack() {
            @Override
            public void onBLeDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
                found.add(device);
            }
        });
        scanner.setScanPeriod(1000);
        // discoverDevice must report the scan as started before the pen advertises, so the device
        // is found by a running scan.
        assertTrue(scanner.discoverDevice());
        pen.advertise();
        until(() -> !found.isEmpty());
        assertEquals("HyPen A5", found.get(0).getName());
        scanner.stopDiscover();
        found.clear();
        BluetoothAdapter adapter = scanner.getBluetoothAdapter();
        // onLeScan is called directly with two devices. Results are checked only after
        // idleMainLooper, and must arrive in call order; found was cleared, so they sit at indexes
        // 0 and 1.
        scanner.onLeScan(adapter.getRemoteDevice("C0:FF:EE:00:00:0A"), -40, new byte[0]);
        scanner.onLeScan(adapter.getRemoteDevice("C0:FF:EE:00:00:0B"), -50, new byte[0]);
        ShadowLooper.idleMainLooper();
        assertEquals("C0:FF:EE:00:00:0A", found.get(0).getAddress());
        assertEquals("C0:FF:EE:00:00:0B", found.get(1).getAddress());

        connect();
        // Only the version is waited for, so the file count must already be set once the version
        // arrives. fileCount starts at -2, so a missing notify fails as -2 rather than passing as
        // a real count.
        controller.queryFileCount();
        controller.queryBleVerision();
        until(() -> recorder.version != null);
        assertEquals(2, recorder.fileCount);
        assertEquals("A5_V2.1", recorder.version);

        // Setting the time is sent between the rename and the wait, and the rename must still
        // report success and reach the pen.
        controller.setA5DigitalNoteName("Desk pen 14 ch");
        controller.setDigitalNoteTime(1700000000);
        until(() -> recorder.nameSet != null);
        assertTrue(recorder.nameSet);
        assertEquals("Desk pen 14 ch", pen.name());

        controller.digitalNoteDisconnect();
        until(() -> recorder.states.contains(BluetoothLeService.ACTION_GATT_DISCONNECTED));
        assertFalse(controller.getDeviceConnectStatus());
    }

    @Test
    public void importDeliversTheNewestPageAndDeletesItAfterTheCrc() throws Exception {
        connect();
        controller.setUploadMode();
        controller.askNewestFileTransfer();
        // The page and the transfer result arrive through separate callbacks, so the wait needs
        // both.
        until(() -> recorder.pages.size() == 1 && recorder.transferred != null);
        assertArrayEquals(PAGE, recorder.pages.get(0));
        assertEquals(Boolean.TRUE, recorder.transferred);

        // The pen deletes the file only after this call, leaving its older page.
        controller.crcCheckSuccessDeleteFile();
        until(() -> pen.pages().size() == 1);
        assertEquals(7000, pen.pages().get(0)[0][0]);
    }

    @Test
    public void fileWithBadCrcIsNotDelivered() throws Exception {
        connect();
        // The CRC is corrupted before the transfer is asked for. The result must be false, no page
        // delivered, and both pages still kept on the pen.
        pen.corruptNextCrc();
        controller.setUploadMode();
        controller.askNewestFileTransfer();
        until(() -> recorder.transferred != null);
        assertFalse(recorder.transferred);
        assertTrue(recorder.pages.isEmpty());
        assertEquals(2, pen.pages().size());
    }

    @Test
    public void realTimeModeStreamsThePointsDrawn() throws Exception {
        connect();
        // The wait for isRealTimeModel comes before drawing, so no drawn point can arrive before
        // the mode is active.
        controller.setRealTimeMode();
        until(() -> recorder.realTime);
        int[][] stroke = page(7, 300);
        pen.draw(stroke);
        // The last point of the 7-point stroke has pressure 0, so the pen-up point must be
        // streamed too.
        until(() -> recorder.points.size() == 7);
        assertArrayEquals(stroke, recorder.points.toArray(new int[0][]));
    }

    @Test
    public void shortKeyIsSentAndAWriteToAMissingServiceLeavesTheLinkFree() throws Exception {
        connect();
        controller.setFileEncryptionWithKey("1234");
        // The wait ends when the last command sent to the pen starts with 0x60, the first byte of
        // the key packet checked in PenFormatsTest.
        until(() -> !pen.commands().isEmpty() && pen.commands().get(pen.commands().size() - 1)[0] == 0x60);
        assertArrayEquals(new byte[]{0x60, 9, 1, '1', '2', '3', '4', '\n', 0, 0, 0},
                pen.commands().get(pen.commands().size() - 1));
        // setPin given Object.class must return false.
        assertFalse(BluetoothBondHelper.setPin(Object.class, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS), "0000"));

        // The service is first allowed to go idle. A write to random UUIDs, which no discovered
        // service has, must return false and leave isBLEBusy false, so later writes are not
        // blocked.
        until(() -> !controller.bleService.isBLEBusy());
        assertFalse(controller.bleService.writeCharacteristic(UUID.randomUUID(), UUID.randomUUID(), null, new byte[]{1}));
        assertFalse(controller.bleService.isBLEBusy());
    }

    private void connect() throws Exception {
        controller = new DigitalNoteController();
        controller.prepareDigitalNoteControllerServices(app, recorder, ADDRESS);
        until(() -> recorder.states.contains(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED));
    }

    /** Points of one stroke: pen down, moving right, pen up at the end. */
    private static int[][] page(int count, int x) {
        int[][] points = new int[count][];
        for (int i = 0; i < count; i++) {
            // Worked: page(20, 100) starts at (100, 2000, 400) and ends at (347, 1829, 0),
            // pressure 0 marking pen-up.
            points[i] = new int[]{x + 13 * i, 2000 - 9 * i, i == count - 1 ? 0 : 400 + i};
        }
        return points;
    }

    private static class Recorder extends DigitalNoteControllerCallBack {
        final List<String> states = new java.util.concurrent.CopyOnWriteArrayList<>();
        final List<int[][]> pages = new java.util.concurrent.CopyOnWriteArrayList<>();
        final List<int[]> points = new java.util.concurrent.CopyOnWriteArrayList<>();
        /**
         * -2 is the value before any notify, kept apart from any real count.
         */
        volatile int fileCount = -2;
        volatile String version;
        volatile Boolean nameSet;
        volatile Boolean transferred;
        volatile boolean realTime;

        @Override
        public void onConnectStatusChanged(String status) {
            states.add(status);
        }

        @Override
        public void onFileCountNotify(int count) {
            fileCount = count;
        }

        @Override
        public void onBLEVersionRead(String bleVersion) {
            version = bleVersion;
        }

        @Override
        public void onSetNameStatus(boolean ready) {
            nameSet = ready;
        }

        @Override
        public void onFileTransferResult(boolean result) {
            transferred = result;
        }

        @Override
        public void isRealTimeModel() {
            realTime = true;
        }

        @Override
        public void getRealTimeXYP(int x, int y, int p) {
            points.add(new int[]{x, y, p});
        }

        /**
         * Rebuilds the page from the three parallel arrays, reading only the first count entries.
         */
        @Override
        public void uploadModelwithPointArray(int[] xs, int[] ys, int[] pressures, int count) {
            int[][] page = new int[count][];
            for (int i = 0; i < count; i++) {
                page[i] = new int[]{xs[i], ys[i], pressures[i]};
            }
            pages.add(page);
        }
    }
}
