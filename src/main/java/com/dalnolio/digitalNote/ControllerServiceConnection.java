package com.dalnolio.digitalNote;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import digitalNoteUtils.ULog;

/**
 * Binds the controller to BluetoothLeService: once bound, the service gets the controller's
 * callback and connects to the pen at the address given to prepareDigitalNoteControllerServices.
 */
class ControllerServiceConnection implements ServiceConnection {

    final DigitalNoteController owner;

    ControllerServiceConnection(final DigitalNoteController controller)
    {
        owner = controller;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        ULog.i(this, "Controller - onServiceConnected");
        // The binder must be a BluetoothLeService.LocalBinder, or the cast throws
        // ClassCastException.
        owner.bleService = ((BluetoothLeService.LocalBinder) service).getService();
        // The callback is registered before connect, so the first status events after connecting
        // reach the controller.
        owner.bleService.initialize(owner.bluetoothLeServiceCallBack);
        owner.bleService.connect(owner.ADDRESS);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        ULog.i(this, "Controller - onServiceDisconnected");

        // bleService must have been set by onServiceConnected, or this call throws
        // NullPointerException.
        owner.bleService.disconnect();
        owner.bleService = null;
    }
}
