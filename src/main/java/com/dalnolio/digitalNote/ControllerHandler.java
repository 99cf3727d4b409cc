/*
 * Turns message codes posted to mHandler into DigitalNoteControllerCallBack calls, unpacking each
 * code's payload from arg1, arg2 or obj. Senders such as GattUpdateReceiver and
 * ControllerServiceCallBack post codes from other threads, and this switch then runs the callback
 * overrides on the handler's looper thread. Each case reads a fixed payload slot, so a sender must
 * fill the slot its case reads.
 */
package com.dalnolio.digitalNote;

import android.os.Handler;
import android.os.Message;

/**
 * Delivers controller message codes to DigitalNoteControllerCallBack on the handler's looper
 * thread. Codes with no case, such as DEVICE_INFORMATION, ACTION_GATT_SEND_SIZE,
 * ACTION_GATT_SEND_FAIL, ACTION_FW_UPDATE_PROCESSING and CONNECTION_CONFIRM_COMPLETE, are ignored
 * here.
 */
class ControllerHandler extends Handler {

    /**
     * The controller whose callback and deviceName are read when each message is handled, not when
     * it was posted.
     */
    final DigitalNoteController owner;

    ControllerHandler(final DigitalNoteController controller)
    {
        owner = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            // The connection cases pass the service's action string on, so onConnectStatusChanged
            // receives the same values whether it is reached from here or directly from
            // ControllerServiceCallBack.
            case DigitalNoteController.ACTION_GATT_CONNECTED: {
                owner.callback.onConnectStatusChanged(BluetoothLeService.ACTION_GATT_CONNECTED);
                break;
            }
            case DigitalNoteController.ACTION_GATT_DISCONNECTED: {
                owner.callback.onConnectStatusChanged(BluetoothLeService.ACTION_GATT_DISCONNECTED);
                break;
            }
            case DigitalNoteController.ACTION_GATT_SERVICES_DISCOVERED: {
                owner.callback.onConnectStatusChanged(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
                break;
            }
            case DigitalNoteController.ACTION_DATA_AVAILABLE: {
                owner.callback.onDrawPointNotify();
                return;
            }
            case DigitalNoteController.FILE_TRANSFER_COMPLETE: {
                // Only arg1 == 1 counts as success; 0 or any other value reports failure.
                owner.callback.onFileTransferResult(msg.arg1 == 1);
                return;
            }
            case DigitalNoteController.DEVICE_TIME_NOTIFY: {
                // obj must be an Integer: null fails unboxing with NullPointerException and
                // another type fails the cast with ClassCastException.
                owner.callback.onDeviceTimeNotify((Integer) msg.obj);
                return;
            }
            case DigitalNoteController.ACTION_GET_DEVICE_NAME: {
                // The name is not carried in the message; it is read from owner.deviceName at
                // handling time, so a name set after posting is the one reported.
                owner.callback.onGetDeviceName(owner.deviceName);
                return;
            }
            case DigitalNoteController.MCU_VERSION: {
                // obj must be non-null because toString is called on it; the same holds for every
                // later case that reads obj.
                owner.callback.onMCUVersionRead(msg.obj.toString());
                return;
            }
            case DigitalNoteController.BATTERY_STATE_UPDATE: {
                // arg1 is passed on unchanged as the power reading; charging is reported only when
                // arg2 is exactly 1.
                owner.callback.onBatteryStateRead(msg.arg1, msg.arg2 == 1);
                return;
            }
            case DigitalNoteController.BLE_VERSION: {
                owner.callback.onBLEVersionRead(msg.obj.toString());
                return;
            }
            case DigitalNoteController.FILE_COUNT_NOTIFY: {
                owner.callback.onFileCountNotify(msg.arg1);
                return;
            }
            case DigitalNoteController.NO_FILE_TO_TRANSFER: {
                owner.callback.onFileCountNotify(-1);
                return;
            }
            case DigitalNoteController.SET_DEVICE_TIME: {
                // The reading is the reverse of FILE_TRANSFER_COMPLETE: here arg1 == 0 reports
                // true and any other value false.
                owner.callback.onSetDigitalNoteTimeStatus(msg.arg1 == 0);
                return;
            }
            case DigitalNoteController.SET_DEVICE_NAME_STATUS: {
                owner.callback.onSetNameStatus(msg.arg1 == 0);
                return;
            }
            case DigitalNoteController.SET_UPLOAD_MODEL: {
                owner.callback.isUploadModel();
                return;
            }
            case DigitalNoteController.SET_REAL_TIME_MODEL: {
                owner.callback.isRealTimeModel();
                return;
            }
            // SET_FILE_ENCRYPTION_SUCCESS and _FAIL report through the same callback with the same
            // reading of arg1.
            case DigitalNoteController.SET_FILE_ENCRYPTION_SUCCESS: {
                owner.callback.onFileEncryptionNotify(msg.arg1 == 0);
                return;
            }
            case DigitalNoteController.SET_FILE_ENCRYPTION_FAIL: {
                owner.callback.onFileEncryptionNotify(msg.arg1 == 0);
                return;
            }
            // QUERY_FILE_ENCRYPTION_SUCCESS and _FAIL report through the same callback with the same
            // reading of arg1.
            case DigitalNoteController.QUERY_FILE_ENCRYPTION_SUCCESS: {
                owner.callback.queryFileEncryptionStatusNotify(msg.arg1 == 0);
                return;
            }
            case DigitalNoteController.QUERY_FILE_ENCRYPTION_FAIL: {
                owner.callback.queryFileEncryptionStatusNotify(msg.arg1 == 0);
                return;
            }
            case DigitalNoteController.QUERY_FILE_SIZE: {
                owner.callback.getTransferFileTotalSize(msg.obj.toString());
                return;
            }
            case DigitalNoteController.GET_SN_NUMBER: {
                owner.callback.onQuerySnNumber(msg.obj.toString());
                return;
            }
            case DigitalNoteController.QUERY_USB_STATES: {
                // As with the set-status cases, arg1 == 0 is reported as true.
                owner.callback.queryUSBStates(msg.arg1 == 0);
                return;
            }
            case DigitalNoteController.QUERY_FILE_DATE_TIME: {
                owner.callback.getFileTransferedDateTime(msg.obj.toString());
                return;
            }
            case DigitalNoteController.QUERY_PAGE_CODE_RESULT: {
                // obj's text must be a decimal int, such as "12" giving 12; anything else throws
                // NumberFormatException out of handleMessage.
                owner.callback.getPageNumberCallback(Integer.parseInt(msg.obj.toString()));
                return;
            }
        }
    }
}
