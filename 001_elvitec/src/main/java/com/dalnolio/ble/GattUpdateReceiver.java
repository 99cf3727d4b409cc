package com.dalnolio.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Routes GATT broadcast actions to the listener. Only services-discovered and the first write
 * confirmation fall through to processQueue; every other action returns early.
 */
class GattUpdateReceiver extends BroadcastReceiver {
    /**
     * Reference to BLE Connection Manager.
     */
    final BleConnectionManager connection;

    private final BleEventListener listener;

    GattUpdateReceiver(final BleConnectionManager connection, final BleEventListener listener) {
        this.connection = connection;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        System.out.println("mGattUpdateReceiver ==>> " + action);

        if ("bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            // The connection has arrived, so the pending connect timeout must not fire afterwards.
            connection.connectTimeout.cancel();
            listener.onConnected();
            return;

        } else if ("bluetooth.le.ACTION_GATT_DISCONNECTED"
                .equals(action)) {
            listener.onDisconnected();
            return;

        } else if ("bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
                .equals(action)) {
            listener.onServicesDiscovered();
            // Services are stored on the manager before processQueue runs, so queued operations
            // can use them.
            connection.services = connection.bleService
                    .getSupportedGattServices();

        } else if ("bluetooth.le.ACTION_GATT_READ_SUCCESS".equals(action)) {
            listener.onDataReceived(intent
                    .getStringExtra("bluetooth.le.EXTRA_DATA"));
            return;

        } else if ("bluetooth.le.ACTION_GATT_READ_FAILURE"
                .equals(action)) {
            listener.onOperationResult(false);
            return;

        } else if ("bluetooth.le.ACTION_GATT_WRITE_SUCCEED".equals(action)) {
            // The first write success only sets writePending and drives the queue. Later ones are
            // reported to the listener and do not process the queue.
            if (connection.writePending) {
                listener.onOperationResult(true);
                return;
            } else {
                connection.writePending = true;
            }

        } else if ("bluetooth.le.ACTION_GATT_WRITE_FAILURE"
                .equals(action)) {
            listener.onOperationResult(false);
            // Write state is reset after a failure, and the method returns without processing the
            // queue.
            connection.resetWrite();
            return;
        } else {
            // Unrecognised actions are ignored.
            return;
        }

        // Services discovered or first write confirmation: continue with the queue.
        connection.processQueue();
    }
}
