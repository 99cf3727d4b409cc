package com.dalnolio.digitalNote;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Events BluetoothLeService reports to the controller. Every method is an empty default;
 * subclasses override the events they need.
 */
public class BluetoothLeServiceCallBack {

    /**
     * The controller's override passes the characteristic value to parsingCommand on the thread
     * that calls it.
     */
    public void bluetoothServiceCommandNotifyCallBack(BluetoothGattCharacteristic characteristic) {
    }

    public void bluetoothServiceFileTransferCallBack(BluetoothGattCharacteristic characteristic) {
    }

    public void bluetoothServiceRealTimeCallBack(BluetoothGattCharacteristic characteristic) {
    }

    /**
     * serviceStatus is compared with the BluetoothLeService ACTION_GATT_* strings; the controller
     * ignores any other value.
     */
    public void bluetoothServiceStatusCallBack(String serviceStatus) {
    }
}
