/*
 * Receives GATT events from the BLE service and applies them to the controller. Command
 * notifications go to parsingCommand, file-transfer chunks feed the CRC buffer and the
 * upload-speed timer, and real-time packets are parsed into points. Connection status changes
 * update isConnect and isDeviceStatus. Unlike GattUpdateReceiver, status changes call
 * owner.callback directly on the thread that delivers the event, while real-time data still goes
 * through mHandler.
 */
package com.dalnolio.digitalNote;

import android.bluetooth.BluetoothGattCharacteristic;

import java.io.IOException;

/**
 * Routes BLE service events to the controller; the same events also arrive as broadcasts in
 * GattUpdateReceiver, so the handling here mirrors that receiver.
 */
class ControllerServiceCallBack extends BluetoothLeServiceCallBack {

    final DigitalNoteController owner;

    ControllerServiceCallBack(final DigitalNoteController controller)
    {
        owner = controller;
    }

    @Override
    public void bluetoothServiceCommandNotifyCallBack(BluetoothGattCharacteristic characteristic) {
        owner.parsingCommand(characteristic.getValue());
    }

    @Override
    public void bluetoothServiceFileTransferCallBack(BluetoothGattCharacteristic characteristic) {
        final byte[] value = characteristic.getValue();
        try {
            // Every chunk is appended to crcbyteStream; a failed write is only logged, and the
            // chunk still counts toward the speed below.
            owner.crcbyteStream.write(value);
        } catch(IOException e) {
            e.printStackTrace();
        }

        if(owner.isOnUploadStatus) {
            // The new chunk's hex is put in front of what has built up since the last timer tick;
            // UploadStatusTask.run clears it each tick, so its length measures bytes per interval.
            DigitalNoteController.speedOfUploadFileStr = owner.toHexadecimal(value) + DigitalNoteController.speedOfUploadFileStr;
            owner.uploadStatus.setSpeedOfUploadFileStr(DigitalNoteController.speedOfUploadFileStr);

            owner.uploadStatus.setTotalSizeOfUploadFile(owner.totalSizeOfUploadFile);
            // The flag lets the first chunk start the one-second ticks once; Timer.schedule throws
            // IllegalStateException if the same TimerTask is scheduled again, so the flag is
            // cleared right after.
            if(owner.isOnuploadStatusStartSchedule) {
                owner.onUploadTimer.schedule(owner.uploadStatus, 0, 1000);
                owner.isOnuploadStatusStartSchedule = false;
            }
        }
    }

    @Override
    public void bluetoothServiceRealTimeCallBack(BluetoothGattCharacteristic characteristic) {
        // Points are parsed into discoverPoint before the message is posted, so the handler's
        // onDrawPointNotify runs after they are in place.
        owner.parsingBleData(characteristic.getValue(), owner.discoverPoint);
        owner.mHandler.sendEmptyMessage(DigitalNoteController.ACTION_DATA_AVAILABLE);
    }

    @Override
    public void bluetoothServiceStatusCallBack(String serviceStatus) {
        // Stays true unless the event is a disconnect; unknown statuses return early and leave
        // isDeviceStatus unchanged.
        boolean deviceStatus = true;
        switch(serviceStatus) {
            case BluetoothLeService.ACTION_GATT_DISCONNECTED: {
                if(owner.onUploadTimer != null) {
                    owner.onUploadTimer.cancel();
                    owner.onUploadTimer.purge();
                }

                owner.isConnect = false;
                owner.scheduleThread.isAlive();
                owner.callback.onConnectStatusChanged(serviceStatus);
                deviceStatus = false;
                break;
            }
            case BluetoothLeService.ACTION_GATT_CONNECTED: {
                // Discovery starts only on a change from disconnected, since isConnect is checked
                // before it is set; a repeated CONNECTED event does not rediscover.
                if(owner.bleService != null && !owner.isConnect) {
                    owner.bleService.discoverService();
                }

                owner.isConnect = true;
                try {
                    // A thread that has already ended is not alive but cannot be started again;
                    // start then throws IllegalThreadStateException, which is caught and logged.
                    if(!owner.scheduleThread.isAlive()) {
                        owner.scheduleThread.start();
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                owner.callback.onConnectStatusChanged(serviceStatus);
                break;
            }
            case BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED: {
                owner.callback.onConnectStatusChanged(serviceStatus);
                break;
            }
            default: {
                return;
            }
        }

        owner.isDeviceStatus = deviceStatus;
    }
}
