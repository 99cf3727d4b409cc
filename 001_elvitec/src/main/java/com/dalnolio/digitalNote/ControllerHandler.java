package com.dalnolio.digitalNote;

import android.os.Handler;
import android.os.Message;

/**
 * Delivers controller message codes to DigitalNoteControllerCallBack on the handler's looper
 * thread. Codes with no case, such as 1005, 1009, 1012, 1016 and 1028, are ignored here.
 */
class ControllerHandler extends Handler {

    final DigitalNoteController owner;

    ControllerHandler(final DigitalNoteController controller)
    {
        super();
        owner = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        boolean flag = true;
        // Each case passes the message fields on unchanged, with arg1, arg2 or obj read as the
        // sending code packed them.
        switch(msg.what) {
            case 1000: {
                owner.callback.onConnectStatusChanged("com.dalnolio.btLE.ACTION_GATT_CONNECTED");
                break;
            }
            case 1001: {
                owner.callback.onConnectStatusChanged("com.dalnolio.btLE.ACTION_GATT_DISCONNECTED");
                break;
            }
            case 1002: {
                owner.callback.onConnectStatusChanged("com.dalnolio.btLE.ACTION_GATT_SERVICES_DISCOVERED");
                break;
            }
            case 1004: {
                owner.callback.onDrawPointNotify();
                return;
            }
            case 1010: {
                DigitalNoteControllerCallBack callBack = owner.callback;
                // arg1 equal to 1 reports success; any other value reports failure.
                if(msg.arg1 == 1) {
                }
                else {
                    flag = false;
                }

                callBack.onFileTransferResult(flag);
                return;
            }
            case 1014: {
                // obj must hold an Integer, or the cast throws ClassCastException.
                owner.callback.onDeviceTimeNotify(((Integer)msg.obj).intValue());
                return;
            }
            case 1015: {
                owner.callback.onGetDeviceName(owner.deviceName);
                return;
            }
            case 1017: {
                owner.callback.onMCUVersionRead(msg.obj.toString());
                return;
            }
            case 1018: {
                DigitalNoteControllerCallBack batteryCallBack = owner.callback;
                int power = msg.arg1;
                // arg2 equal to 1 marks charging.
                if(msg.arg2 != 1) {
                    flag = false;
                }

                batteryCallBack.onBatteryStateRead(power, flag);
                return;
            }
            case 1020: {
                owner.callback.onBLEVersionRead(msg.obj.toString());
                return;
            }
            case 1021: {
                owner.callback.onFileCountNotify(msg.arg1);
                return;
            }
            case 1022: {
                owner.callback.onFileCountNotify(-1);
                return;
            }
            case 1025: {
                // For these status codes, a reply of 0 in arg1 means success and any other value
                // means failure.
                owner.callback.onSetDigitalNoteTimeStatus(msg.arg1 == 0);
                return;
            }
            case 1026: {
                owner.callback.onSetNameStatus(msg.arg1 == 0);
                return;
            }
            case 1032: {
                owner.callback.isUploadModel();
                return;
            }
            case 1033: {
                owner.callback.isRealTimeModel();
                return;
            }
            // Codes 1036 and 1037 report through the same callback with the same reading of arg1.
            case 1036: {
                owner.callback.onFileEncryptionNotify(msg.arg1 == 0);
                return;
            }
            case 1037: {
                owner.callback.onFileEncryptionNotify(msg.arg1 == 0);
                return;
            }
            // Codes 1038 and 1039 report through the same callback with the same reading of arg1.
            case 1038: {
                owner.callback.queryFileEncryptionStatusNotify(msg.arg1 == 0);
                return;
            }
            case 1039: {
                owner.callback.queryFileEncryptionStatusNotify(msg.arg1 == 0);
                return;
            }
            case 1040: {
                owner.callback.getTransferFileTotalSize(msg.obj.toString());
                return;
            }
            case 1041: {
                owner.callback.onQuerySnNumber(msg.obj.toString());
                return;
            }
            case 1042: {
                owner.callback.queryUSBStates(msg.arg1 == 0);
                return;
            }
            case 1043: {
                owner.callback.getFileTransferedDateTime(msg.obj.toString());
                return;
            }
            case 1044: {
                // obj must be decimal digits; anything else throws NumberFormatException on this
                // thread.
                owner.callback.getPageNumberCallback(Integer.parseInt(msg.obj.toString()));
                return;
            }
        }
    }
}
