/*
 * Handles the BLE service's broadcast intents by action. Mode-stop and mode-request actions reset
 * or switch the controller's mode and write commands to the command characteristic. Firmware send
 * completion writes the end and CRC packets. Upload and real-time data are buffered or parsed, and
 * connection changes update isConnect and isDeviceStatus. Most actions finish by posting a code to
 * mHandler, so the app's callback runs on the handler's thread rather than inside onReceive.
 */
package com.dalnolio.digitalNote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import digitalNoteUtils.ULog;

import java.io.IOException;

/**
 * Broadcast counterpart of ControllerServiceCallBack: each action updates controller state and
 * posts a message code that ControllerHandler turns into a callback on the handler's thread.
 */
class GattUpdateReceiver extends BroadcastReceiver {

    final DigitalNoteController owner;

    GattUpdateReceiver(final DigitalNoteController controller)
    {
        owner = controller;
    }

    public void onReceive(Context context, Intent intent) {
        ULog.i(this, "intent.getAction = " + intent.getAction());
        // Switching on a String throws NullPointerException if the intent has no action; actions
        // not listed here fall through with no effect.
        switch(intent.getAction()) {
            case BluetoothLeService.NOTIFY_REAL_TIME_STOP: {
                ULog.i(this, "NOTIFY_REAL_TIME_STOP");
                // Real-time stop drops the points gathered so far, unlike upload stop below; both
                // then call removeSchedule before _runSchedule.
                owner.discoverPoint.clear();
                owner.mode = "NO DEFINE MODE";
                owner.removeSchedule();
                owner._runSchedule();
                break;
            }
            case BluetoothLeService.ACTION_GATT_SEND_COMPLETE: {
                ULog.i(this, "ACTION_GATT_SEND_COMPLETE");
                // The end-of-firmware packet is written before the CRC packet, which is built from
                // owner.CRCCheck as it stands at this moment. ControllerHandler has no case for
                // the posted code.
                owner.mHandler.sendEmptyMessage(DigitalNoteController.ACTION_FW_UPDATE_PROCESSING);
                owner.bleService.writeCharacteristic(DigitalNoteController.SERVICE_COMMAND, DigitalNoteController.CHARACTERISTIC_COMMAND_WRITE, null, DigitalNoteController.firmwareFileEnd());

                try {
                    // A 1 ms pause separates the two command writes; an interrupt is only logged,
                    // and the CRC packet is still sent.
                    Thread.sleep(1);
                }
                catch(InterruptedException e) {
                    e.printStackTrace();
                }

                owner.bleService.writeCharacteristic(DigitalNoteController.SERVICE_COMMAND, DigitalNoteController.CHARACTERISTIC_COMMAND_WRITE, null, DigitalNoteController.setCRCPacket(owner.CRCCheck));
                break;
            }
            case BluetoothLeService.ACTION_GATT_CONNECTED: {
                // Same connect handling as ControllerServiceCallBack, but it reports through
                // mHandler instead of calling the callback directly.
                if(owner.bleService != null && !owner.isConnect) {
                    owner.bleService.discoverService();
                }

                owner.isConnect = true;
                try {
                    if(!owner.scheduleThread.isAlive()) {
                        owner.scheduleThread.start();
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                owner.mHandler.sendEmptyMessage(DigitalNoteController.ACTION_GATT_CONNECTED);
                owner.isDeviceStatus = true;
                break;
            }
            case BluetoothLeService.DEVICE_INFORMATION: {
                // deviceInfo is stored before the code is posted; ControllerHandler has no case
                // for that code, so posting it triggers no callback.
                owner.deviceInfo = owner.bleService.getDeviceInformation();
                owner.mHandler.sendEmptyMessage(DigitalNoteController.DEVICE_INFORMATION);
                break;
            }
            case BluetoothLeService.ACTION_GATT_SEND_FAIL: {
                owner.mHandler.sendEmptyMessage(DigitalNoteController.ACTION_GATT_SEND_FAIL);
                // The failure code is posted first, then the controller disconnects;
                // ControllerHandler has no case for this code.
                owner.digitalNoteDisconnect();
                break;
            }
            case BluetoothLeService.ACTION_GATT_SEND_SIZE: {
                // The count is the extra plus one: an extra of 10 gives 11, and a missing extra
                // defaults to 1, giving 2.
                owner.upLoadTransferCount = intent.getIntExtra(BluetoothLeService.EXTRA_DATA, 1) + 1;
                owner.mHandler.sendEmptyMessage(DigitalNoteController.ACTION_GATT_SEND_SIZE);
                break;
            }
            case BluetoothLeService.NOTIFY_UPLOAD_STOP: {
                ULog.i(this, "NOTIFY_UPLOAD_STOP");
                owner.mode = "NO DEFINE MODE";
                owner.removeSchedule();
                owner._runSchedule();
                break;
            }
            case BluetoothLeService.NOTIFY_UPLOAD: {
                // status is changed to ASK_UPLOAD before the switch-to-upload command is written.
                owner.status = "ASK_UPLOAD";
                owner.bleService.writeCharacteristic(DigitalNoteController.SERVICE_COMMAND, DigitalNoteController.CHARACTERISTIC_COMMAND_WRITE, null, DigitalNoteController.switchModeToUpload());
                ULog.i(this, "NOTIFY_UPLOAD -- status = " + owner.status);
                break;
            }
            case BluetoothLeService.ACTION_GATT_DISCONNECTED: {
                if(owner.onUploadTimer != null) {
                    owner.onUploadTimer.cancel();
                    owner.onUploadTimer.purge();
                }

                owner.isConnect = false;
                owner.scheduleThread.isAlive();
                owner.mHandler.sendEmptyMessage(DigitalNoteController.ACTION_GATT_DISCONNECTED);
                owner.isDeviceStatus = false;
                break;
            }
            case BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED: {
                owner.mHandler.sendEmptyMessage(DigitalNoteController.ACTION_GATT_SERVICES_DISCOVERED);
                owner.isDeviceStatus = true;
                break;
            }
            case BluetoothLeService.NOTIFY_DATA_UPLOAD: {
                // Same buffering and speed tracking as the file-transfer path in
                // ControllerServiceCallBack, with the bytes taken from the intent extra instead of
                // a characteristic.
                final byte[] data = intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA);
                try {
                    owner.crcbyteStream.write(data);
                } catch(IOException e) {
                    e.printStackTrace();
                }

                if(owner.isOnUploadStatus) {
                    DigitalNoteController.speedOfUploadFileStr = owner.toHexadecimal(data) + DigitalNoteController.speedOfUploadFileStr;
                    owner.uploadStatus.setSpeedOfUploadFileStr(DigitalNoteController.speedOfUploadFileStr);

                    owner.uploadStatus.setTotalSizeOfUploadFile(owner.totalSizeOfUploadFile);
                    if(owner.isOnuploadStatusStartSchedule) {
                        owner.onUploadTimer.schedule(owner.uploadStatus, 0, 1000);
                        owner.isOnuploadStatusStartSchedule = false;
                    }
                }
                break;
            }
            case BluetoothLeService.COMMAND_NOTIFY: {
                byte[] command = intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA);
                ULog.i(this, "Command");
                owner.parsingCommand(command);
                break;
            }
            case BluetoothLeService.ACTION_DATA_AVAILABLE: {
                // Parsing fills discoverPoint before ACTION_DATA_AVAILABLE is posted, so
                // onDrawPointNotify runs after the new points are in place.
                owner.parsingBleData(intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA), owner.discoverPoint);
                owner.mHandler.sendEmptyMessage(DigitalNoteController.ACTION_DATA_AVAILABLE);
                break;
            }
            case BluetoothLeService.NOTIFY_REAL_TIME: {
                // Counterpart of NOTIFY_UPLOAD for real-time mode: status is set before the switch
                // command is written.
                owner.status = "ASK_REAL_TIME";
                ULog.i(this, "START_REAL_TIME");
                owner.bleService.writeCharacteristic(DigitalNoteController.SERVICE_COMMAND, DigitalNoteController.CHARACTERISTIC_COMMAND_WRITE, null, DigitalNoteController.switchModeToRealTime());
                break;
            }
        }
    }
}
