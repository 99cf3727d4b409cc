/*
 * start() begins a scan and a timer thread that sleeps for the period, then calls stop(). stop()
 * ends the scan and interrupts the timer unless the timer itself is the caller. Both methods are
 * synchronized.
 */
package com.dalnolio.digitalNoteLE;

import android.bluetooth.BluetoothAdapter;

/**
 * A timed LE scan: start() scans through the adapter and the scan stops by itself after the scan
 * period, or earlier through stop().
 */
public class BleDevicesScanner {

    private final BluetoothAdapter bluetoothAdapter;
    private final BluetoothAdapter.LeScanCallback leScanCallback;
    private long scanPeriod = 10000;
    /**
     * This is volatile because isScanning() reads it without the lock.
     */
    private volatile boolean scanning = false;
    private Thread timer;

    public BleDevicesScanner(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback callback) {
        bluetoothAdapter = adapter;
        leScanCallback = callback;
    }

    public void setScanPeriod(long period) {
        scanPeriod = period;
    }

    public synchronized void start() {
        if (scanning) {
            return;
        }
        // If the adapter refuses the scan, no timer starts and scanning stays false.
        scanning = bluetoothAdapter.startLeScan(leScanCallback);
        if (!scanning) {
            return;
        }
        timer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(scanPeriod);
                    stop();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        timer.start();
    }

    public synchronized void stop() {
        if (!scanning) {
            return;
        }
        scanning = false;
        bluetoothAdapter.stopLeScan(leScanCallback);
        // The timer's own stop() is not interrupted. A stop() from elsewhere interrupts the
        // timer's sleep, so the timer ends without calling stop().
        if (timer != Thread.currentThread()) {
            timer.interrupt();
        }
    }

    public boolean isScanning() {
        return scanning;
    }
}
