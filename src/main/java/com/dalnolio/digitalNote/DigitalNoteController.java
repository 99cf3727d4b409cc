/*
 * Drives a Bluetooth LE device through command packets. Public request methods queue named
 * commands, and a single schedule list sends them one at a time. parsingCommand matches each reply
 * packet to the pending request and advances the queue. The status string records which request
 * awaits a 0x23 0x01 result reply; most other replies are recognised by their first one or two
 * bytes alone. Results leave through mHandler messages and the DigitalNoteControllerCallBack,
 * while uploaded file bytes are checked against a device CRC32 and decoded with
 * TripleChannelDecoder. A background loop in run drops any command that lingers at the head of the
 * queue, and real-time points arrive through parsingBleData.
 */
package com.dalnolio.digitalNote;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;

import com.dalnolio.ble.TripleChannelDecoder;
import com.dalnolio.model.DeviceInformation;
import com.dalnolio.model.DigitalNotePoint;

import digitalNoteUtils.ULog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.zip.CRC32;

/**
 * Singleton controller whose requests share one schedule queue and one status string, so queued
 * commands go out one at a time. The service and characteristic constants and packet builders such
 * as appReady or syncDateTime are inherited from DigitalNoteConnectorInfo.
 */
public class DigitalNoteController extends DigitalNoteConnectorInfo implements Runnable{
    
    BluetoothLeService bleService;
    DeviceInformation deviceInfo;
    /**
     * Set to REAL TIME MODE or UPLOAD MODE only after the device accepts a switch in a 0x23 0x01
     * reply; within this class it is read only for logging.
     */
    String mode = "NO DEFINE MODE";
    /**
     * Names the request that awaits a reply, and parsingCommand compares it with fixed strings to
     * decide what a 0x23 0x01 reply means. PENDING means nothing is waiting; the sending methods
     * set their own value so the reply lands in the right branch.
     */
    String status = "PENDING";
    UploadStatusTask uploadStatus;
    
    private byte[] transferData;
    /**
     * Packets built by _parsingData; the whole list is written in one call once the device accepts
     * the BLE_MODE_SENDING_DATA request.
     */
    private ArrayList fileUploadData;
    private long startTransferTime = 0;
    private int transferCount =0;
    /**
     * Runs the watchdog loop in run; it is interrupted, after isConnect is cleared, when the
     * device accepts the BLE SoC mode request.
     */
    Thread scheduleThread = null;
    private Intent gattServiceIntent = null;
    private Intent mServiceConnectionIntent = null;
    
    /**
     * Packet currently handled by parsingBleData; parsingRealData reads point values out of it by
     * offset.
     */
    private byte[] mbyte;
    private String transferFileName;
    private String uploadSaveFilePath;
    public static String speedOfUploadFileStr;
    /**
     * Collects real-time points; parsingBleData replaces it with the caller's list, and
     * getNewestPointArray hands out a copy and empties it.
     */
    ArrayList discoverPoint = new ArrayList();
    /**
     * Uploaded file bytes gathered for the CRC check; the 0x38 0x04 reply checksums its whole
     * contents and then resets it for the next file.
     */
    ByteArrayOutputStream crcbyteStream = new ByteArrayOutputStream();
    private Context context;
    private long startTime = 0;
    private long endTime = 0;
    String ADDRESS;
    DigitalNoteControllerCallBack callback;
    /**
     * Created at upload start only while upload status reporting is on; the stop request, upload
     * end and the remove command each cancel and purge it when present.
     */
    Timer onUploadTimer;
    /**
     * File size taken from the 0x36 0x08 reply, used for the size, time and speed figures reported
     * at upload end.
     */
    int totalSizeOfUploadFile = 0;
    /**
     * Made fresh by the 0xbe upload start packet; the CRC reply updates it, so a start packet must
     * come first.
     */
    private CRC32 crc;
    /**
     * Both flags are switched on by the SET_ON_UPLOAD_MODEL_STATUS command and off at upload end
     * or by the remove command; isOnUploadStatus decides whether upload start creates
     * onUploadTimer.
     */
    boolean isOnUploadStatus = false;
    boolean isOnuploadStatusStartSchedule = false;
    /**
     * Bound in prepareDigitalNoteControllerServices and unbound in unregisterReceiver.
     */
    private final ServiceConnection mServiceConnection = new ControllerServiceConnection(this);
    
    BluetoothLeServiceCallBack bluetoothLeServiceCallBack = new ControllerServiceCallBack(this);
    Boolean isDeviceStatus = false;
    /**
     * Decides whether a 0x28 version reply is posted as MCU_VERSION or BLE_VERSION;
     * queryMCUVerision and queryBleVerision set it before queuing their command.
     */
    private boolean isUpdateMCU = false;
    String deviceName = "";
    /**
     * Holds -1 until setDigitalNoteTime stores a time; it is not reset after sending, so a later
     * SET_DATE reuses the stored value.
     */
    private int mSeconds = -1;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    private boolean isStopTransfer = false;
    /**
     * The three keys hold the caller's value between the public call and the queued command, which
     * builds its packets from the field when it runs.
     */
    private String setFileEncryptionKey = "";
    private String removeFileEncryptionKey = "";
    private String verifyFileEncryptionKey = "";
    private static DigitalNoteController instance;
    
    /**
     * Receives the result messages; most replies are reported by posting here rather than through
     * the callback.
     */
    Handler mHandler = new ControllerHandler(this);
    /**
     * Keeps the run loop alive; cleared when the device accepts the BLE SoC mode request.
     */
    boolean isConnect = false;
    
    /**
     * Lazily creates the one shared controller; synchronized so two first calls on different
     * threads cannot each make one.
     */
    public static synchronized DigitalNoteController getInstance()
    {
        if (instance == null)
        {
            instance = new DigitalNoteController();
        }
        
        return instance;
    }
    
    /**
     * Only prepares the watchdog thread; nothing here starts it.
     */
    public DigitalNoteController()
    {
        scheduleThread = new Thread(this);
    }
    
    /**
     * Interprets one reply packet: byte 0, usually with byte 1, picks the branch, and a 0x23 0x01
     * reply is further routed by status. Branches that fall through to the end drop the head
     * command and send the next; branches that return leave the queue unless they advance it
     * themselves, and the watchdog in run later clears a head that got no answer. A packet shorter
     * than the bytes a branch reads throws ArrayIndexOutOfBoundsException.
     */
    final void parsingCommand(byte[] commandByte) {
        int len = commandByte.length;
        
        for (int i = 0; i < len; i++) {
            ULog.i(this, "get command 0x" + String.format("%02X", commandByte[i]));
        }
        
        // Button packets go to the callback as lowercase hex; no later branch matches these first
        // bytes, so they end in the final else and leave the queue alone.
        if(commandByte[0] == 0x2e || commandByte[0] == 0x45 || commandByte[0] == 0x44){
            callback.getButtonCallback(toHexadecimal(commandByte));
        }
        
        // Result of a request that set status: byte 2 of 0x00 is success, any other value failure.
        if (commandByte[0] == 0x23 && commandByte[1] == 0x01) {
            
            ULog.i(this, "Status = " + status);
            ULog.i(this, "Mode = " + mode);
            // 設定節點模式
            if (commandByte[2] == 0x00) {
                // check if request real time mode
                if (status.equals("ASK_REAL_TIME")) {
                    // The mode changes only when status shows the real-time request is
                    // outstanding, so a success reply for another request cannot switch it.
                    mode = "REAL TIME MODE";
                    status = "PENDING";
                    // 如果是要求real time mode
                    mHandler.sendEmptyMessage(SET_REAL_TIME_MODEL);
                }
                // 如果是要求 upload mode
                else if (status.equals("ASK_UPLOAD")) {
                    mode = "UPLOAD MODE";
                    status = "PENDING";
                    mHandler.sendEmptyMessage(SET_UPLOAD_MODEL);
                }
                
                else if (status.equals("ASK_STOP_TRANSFER_FILE")) {
                    // Stop acknowledged: the progress timer ends and the device is still treated
                    // as being in upload mode.
                    if (onUploadTimer != null) {
                        onUploadTimer.cancel();
                        onUploadTimer.purge();
                    }
                    mode = "UPLOAD MODE";
                    status = "PENDING";
                }
                
                else if (status.equals("BLE_MODE_SENDING_DATA")) {
                    // Accepted transfer request: the start packet goes to the command
                    // characteristic, status moves on so a later 0x23 reply is not read as this
                    // one, then all prepared packets follow on the upload characteristic. The
                    // queue is not advanced here; the 0xd3 0x01 reply advances it on success.
                    bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, firmwareFileStart());
                    status = "BLE_MODE_TRANSFER_DUMMY_DATA";
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }
                    bleService.writeCharacteristic(SERVICE_UPLOAD, CHARACTERISTIC_UPLOAD_WRITE, fileUploadData);
                    return;
                } else if (status.equals("BLE_MODE_SET_TIME")) {
                    status = "PENDING";
                    // Result messages from this block carry arg1 0 for success; the matching
                    // failure branches below post arg1 1.
                    mHandler.obtainMessage(SET_DEVICE_TIME, 0, 0).sendToTarget();
                } else if (status.equals("BLE_MODE_RESET_USER_INFORMATION")) {
                    status = "PENDING";
                    mHandler.obtainMessage(RESET_USER_INFO_RESULT, 0, 0).sendToTarget();
                } else if (status.equals("BLE_MODE_RESET_FACTORY")) {
                    status = "PENDING";
                    mHandler.obtainMessage(RESET_FACTORY_RESULT, 0, 0).sendToTarget();
                } else if (status.equals("BLE_MODE_RESET_HARDWARE")) {
                    status = "PENDING";
                    mHandler.obtainMessage(RESET_HARDWARE_RESULT, 0, 0).sendToTarget();
                } else if (status.equals("BLE_MODE_FORMAT_MEMORY")) {
                    status = "PENDING";
                    mHandler.obtainMessage(FORMAT_MEMORY_RESULT, 0, 0).sendToTarget();
                } else if (status.equals("BLE_MODE_SET_NAME")) {
                    status = "PENDING";
                    mHandler.obtainMessage(SET_DEVICE_NAME_STATUS, 0, 0).sendToTarget();
                } else if (status.equals("BLE_MODE_ASK_Ble_SoC_MODE")) {
                    // isConnect is cleared before the interrupt so the run loop, woken from its
                    // sleep, sees false and ends.
                    status = "PENDING";
                    mHandler.obtainMessage(ACTION_GATT_BLE_SOC_MODE, 0, 0).sendToTarget();
                    isConnect = false;
                    scheduleThread.interrupt();
                } else {
                    // Any other status, PENDING included, ends here without touching the queue;
                    // the connection confirm case first starts a device information query and a
                    // ConnectionConfirmTask thread.
                    if (status.equals("BLE_MODE_ASK_CONNECTION_CONFIRM")) {
                        status = "PENDING";
                        bleService.queryDeviceInfo();
                        new Thread(new ConnectionConfirmTask(this)).start();
                    }
                    return;
                }
                // Shared success path: the finished head is dropped and the _runSchedule call
                // after this block sends the next command.
                removeSchedule();
            }
            // fail mode
            else {
                // Real-time refusal: after 10 ms setRealTimeMode appends SET_RT_MODE again, which
                // is sent at once only if the queue was empty; the return keeps the current head,
                // so the retry waits until a later reply or the watchdog drops it.
                if (status.equals("ASK_REAL_TIME")) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }
                    setRealTimeMode();
                    return;
                } else if (status.equals("ASK_UPLOAD")) {
                    // Upload refusal drops the head without a retry; status stays ASK_UPLOAD.
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }
                    removeSchedule();
                }
                // transfer dummy data fail
                else if (status.equals("BLE_MODE_SENDING_DATA")) {
                    // A refused transfer request is posted as ASK_OTA_MODE_FAIL and the queue
                    // moves on.
                    status = "PENDING";
                    mHandler.sendEmptyMessage(ASK_OTA_MODE_FAIL);
                    removeSchedule();
                } else if (status.equals("BLE_MODE_SET_TIME")) {
                    // Time and name refusals keep the head and status, so the _runSchedule call
                    // after this block sends the same command again; a command that keeps failing
                    // stays at the head over two watchdog ticks and is then dropped.
                    mHandler.obtainMessage(SET_DEVICE_TIME, 1, 0).sendToTarget();
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }
                } else if (status.equals("BLE_MODE_SET_NAME")) {
                    mHandler.obtainMessage(SET_DEVICE_NAME_STATUS, 1, 0).sendToTarget();
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }
                } else if (status.equals("BLE_MODE_ASK_Ble_SoC_MODE")) {
                    // A refused SoC mode request leaves isConnect and the run loop as they are.
                    status = "PENDING";
                    mHandler.obtainMessage(ACTION_GATT_BLE_SOC_MODE, 1, 0).sendToTarget();
                    removeSchedule();
                }
                
                else if (status.equals("ASK_OLDELST") || status.equals("ASK_NEWELST")) {
                    // These statuses are set by askOldestFileTransfer and askNewestFileTransfer; a
                    // refusal is reported as NO_FILE_TO_TRANSFER.
                    mHandler.sendEmptyMessage(NO_FILE_TO_TRANSFER);
                    status = "PENDING";
                    removeSchedule();
                }
                
                else if (status.equals("BLE_MODE_RESET_USER_INFORMATION")) {
                    status = "PENDING";
                    mHandler.obtainMessage(RESET_USER_INFO_RESULT, 1, 0).sendToTarget();
                    removeSchedule();
                } else if (status.equals("BLE_MODE_RESET_FACTORY")) {
                    status = "PENDING";
                    mHandler.obtainMessage(RESET_FACTORY_RESULT, 1, 0).sendToTarget();
                    removeSchedule();
                } else if (status.equals("BLE_MODE_RESET_HARDWARE")) {
                    status = "PENDING";
                    mHandler.obtainMessage(RESET_HARDWARE_RESULT, 1, 0).sendToTarget();
                    removeSchedule();
                } else if (status.equals("BLE_MODE_FORMAT_MEMORY")) {
                    status = "PENDING";
                    mHandler.obtainMessage(FORMAT_MEMORY_RESULT, 1, 0).sendToTarget();
                    removeSchedule();
                } else {
                    // A failure reply with no matching status is ignored and leaves the queue
                    // alone.
                    return;
                }
            }
            // Starts whatever is now at the head; with an empty queue _runSchedule does nothing.
            _runSchedule();
            return;
        } else if (commandByte[0] == 0x32 && commandByte[1] == 0x02) {
            // 檔案數量 (little endian)
            int fileCount = ((commandByte[3] & 0xff) << 8) | (commandByte[2] & 0xff);
            // With bytes 2 and 3 being 05 01, fileCount is 0x0105, which is 261. This branch falls
            // through to the shared tail and advances the queue.
            ULog.i(this, "fileCount = " + fileCount);
            mHandler.obtainMessage(FILE_COUNT_NOTIFY, fileCount, 0).sendToTarget();
        }
        // 不需處理的回應封包
        else if (commandByte[0] == (byte) 0xc4 && commandByte[1] == 0x05) {
            return;
        }
        // 即時模式換頁
        else if (commandByte[0] == (byte) 0xcb && commandByte[1] == 0x01) {
            mHandler.sendEmptyMessage(REAL_TIME_NEWPAGE);
            return;
        }
        // 檔案大小與日期
        else if (commandByte[0] == (byte) 0x36 && commandByte[1] == 0x08) {
            // Size and date reply: both are four-byte little-endian fields read through
            // getInteger; status returns to PENDING and the queue is left alone.
            status = "PENDING";
            
            // Bytes 2 to 5 of 10 27 00 00 give the string 00002710, so num1 is 10000.
            String str1 = getInteger(commandByte, 2, 4);
            long num1 = Long.parseLong(str1, 16);
            
            String str2 = getInteger(commandByte, 6, 4);
            long num2 = Long.parseLong(str2, 16);
            
            // The field is unsigned 32-bit, up to 4294967295, but totalSizeOfUploadFile is an int,
            // so larger sizes are refused before the cast.
            if (num1 < 0 || num1 > Integer.MAX_VALUE) {
                ULog.i(this, "invalid file size = " + num1);
                return;
            }
            
            transferSize = num1;
            // Per-file data is reset before the new file starts.
            transferData = null;
            totalSizeOfUploadFile = (int) transferSize;
            
            mHandler.obtainMessage(QUERY_FILE_SIZE, transferSize).sendToTarget();
            mHandler.obtainMessage(QUERY_FILE_DATE_TIME, num2 + "").sendToTarget();
            return;
        }
        // ask upload file
        else if ((commandByte[0] == (byte) 0xcd && commandByte[1] == 0x06)) {
            // The device's request to upload is answered with appReady at once, without going
            // through the queue.
            bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, appReady());
            return;
        }
        // upload file start / end
        else if (commandByte[0] == 0x37 && commandByte[1] == 0x01) {
            // 開始接收
            if (commandByte[2] == (byte) 0xbe) {
                // Start of file data: a fresh CRC32 and start time for this file, a new
                // UploadStatusTask, and a timer only while upload status reporting is on.
                crc = new CRC32();
                startTime = System.currentTimeMillis();
                uploadStatus = new UploadStatusTask(this);
                if (isOnUploadStatus) {
                    onUploadTimer = new Timer();
                }
                status = "TRANSFER_FILE";
                transferCount = 0;
                startTransferTime = System.currentTimeMillis() - 1;
                return;
            }
            // 接收完成
            else if (commandByte[2] == (byte) 0xED) {
                // End of file data: reporting flags are cleared and size in KB, seconds and KB per
                // second go to the callback. For 20480 bytes over 4000 ms these are 20.0, 4.0 and
                // 5.0.
                isOnUploadStatus = false;
                isOnuploadStatusStartSchedule = false;
                endTime = System.currentTimeMillis();
                crcbyteStream.toByteArray();
                callback.onUploadStatusResult((double) totalSizeOfUploadFile / 1024,
                    (float) ((endTime - startTime) / 1000.0),
                    ((float) (totalSizeOfUploadFile / 1024.0) / (float) ((endTime - startTime) / 1000.0)));
                
                if (onUploadTimer != null) {
                    onUploadTimer.cancel();
                    onUploadTimer.purge();
                }
                // The closing 100 percent progress report is sent only for a file with a positive
                // size.
                if (totalSizeOfUploadFile > 0) {
                    callback.onUploadStatusNotify(0, (float) 100, totalSizeOfUploadFile);
                }
                status = "PENDING";
                ULog.i(this, "END = " + System.currentTimeMillis());
            }
            return;
        }
        // upload file check crc
        else if (commandByte[0] == 0x38 && commandByte[1] == 0x04) {
            // The device checksum is bytes 2 to 5 in little-endian order as lowercase hex, and
            // intToHexString pads the local CRC32 to the same eight lowercase digits, so
            // 0x00001f2a compares as 00001f2a on both sides.
            String crcvalue = getInteger(commandByte, 2, 4);
            byte[] uploadFileData = crcbyteStream.toByteArray();
            crc.update(uploadFileData);
            
            if (intToHexString((int) crc.getValue(), 4).equals(crcvalue)) {
                
                ULog.i(this, "CRC Check OK");
                // On a match the data is decoded and the three channels and iteration count are
                // read through static getters on TripleChannelDecoder; FILE_TRANSFER_COMPLETE
                // carries arg1 1 here and 0 on a mismatch.
                TripleChannelDecoder tcd = new TripleChannelDecoder(uploadFileData);
                tcd.decode();
                mHandler.obtainMessage(FILE_TRANSFER_COMPLETE, 0x01, 0).sendToTarget();
                callback.uploadModelwithPointArray(TripleChannelDecoder.getChannelOne(), TripleChannelDecoder.getChannelTwo(),
                    TripleChannelDecoder.getChannelThree(), TripleChannelDecoder.getIterations());
                
            } else {
                
                ULog.i(this, "CRC Check FAIL");
                mHandler.obtainMessage(FILE_TRANSFER_COMPLETE, 0x00, 0).sendToTarget();
            }
            
            // The buffer and counters are cleared on both outcomes so the next file starts empty;
            // the packet then falls through and advances the queue.
            crcbyteStream.reset();
            transferCount = 0;
            transferData = null;
        }
        // 無線升級 回應 封包
        else if (commandByte[0] == (byte) 0xd3 && commandByte[1] == 0x01) {
            // Firmware transfer reply: 0x00 advances the queue, reports completion and resets
            // upLoadTransferCount; any other value stops the big-file transfer, posts
            // ACTION_GATT_SEND_FAIL and falls through to advance the queue.
            if (commandByte[2] == 0x00) {
                status = "PENDING";
                removeSchedule();
                _runSchedule();
                mHandler.sendEmptyMessage(ACTION_GATT_SEND_COMPLETE);
                upLoadTransferCount = 0;
                return;
            } else {
                bleService.stopBigFileTransfer();
                mHandler.sendEmptyMessage(ACTION_GATT_SEND_FAIL);
            }
        }
        // 設備時間回應
        else if (commandByte[0] == 0x2d && commandByte[1] == 0x04) {
            // Bytes 2 to 5 sit at hex positions 4 to 11 and are reversed as a little-endian value,
            // so 10 00 00 00 gives 00000010, which is 16.
            String hexStr = toHexadecimal(commandByte);
            String timeStr = hexStr.substring(10, 12) + hexStr.substring(8, 10) + hexStr.substring(6, 8) + hexStr.substring(4, 6);
            int intTime = Integer.parseInt(timeStr, 16);
            
            mHandler.obtainMessage(DEVICE_TIME_NOTIFY, 0, 0, intTime).sendToTarget();
        }
        // 設備名稱
        else if (commandByte[0] == 0x2c) {
            // A name whose packet does not end in byte 10 is taken from the bytes after the
            // two-byte header of this packet; one ending in 10 is rebuilt from the chunks held in
            // deviceNameByte.
            if (commandByte[commandByte.length - 1] != 10) {
                deviceName = new String(subBytes(commandByte, 2, commandByte.length - 2));
            } else {
                
                // Sums the length of every chunk, copies the first chunk and, if present, the
                // second, then keeps all but the last byte, the trailing 10.
                int allCount = 0;
                for (byte[] deviceName : (ArrayList<byte[]>) deviceNameByte) {
                    allCount += deviceName.length;
                }
                
                byte[] waitSettingByte = new byte[allCount];
                
                int index = 0;
                
                System.arraycopy(deviceNameByte.get(index), 0, waitSettingByte, 0, ((byte[]) deviceNameByte.get(index)).length);
                
                if (deviceNameByte.size() > 1) {
                    System.arraycopy(deviceNameByte.get(index + 1), 0, waitSettingByte, ((byte[]) deviceNameByte.get(index)).length, ((byte[]) deviceNameByte.get(index + 1)).length);
                }
                
                byte[] finiString = new byte[allCount - 1];
                
                System.arraycopy(waitSettingByte, 0, finiString, 0, finiString.length);
                
                try {
                    deviceName = new String(finiString, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            }
            
            // Name replies advance the queue here and return, skipping the shared tail.
            mHandler.sendEmptyMessage(ACTION_GET_DEVICE_NAME);
            removeSchedule();
            _runSchedule();
            isDeviceName = false;
            return;
        }
        // 取得 版本 (MCU 或 藍芽)
        else if (commandByte[0] == 0x28) {
            String version = "";
            // Both version queries get the same reply shape; isUpdateMCU, set when the query was
            // queued, picks the message it becomes.
            if (isUpdateMCU) {
                version = new String(subBytes(commandByte, 2, commandByte.length - 2));
                mHandler.obtainMessage(MCU_VERSION, version).sendToTarget();
            } else {
                version = new String(subBytes(commandByte, 2, commandByte.length - 2));
                mHandler.obtainMessage(BLE_VERSION, version).sendToTarget();
            }
        }
        // 取得 電池電量
        else if (commandByte[0] == 0x2a && commandByte[1] == 0x02) {
            // Bytes 2 and 3 are masked to unsigned values, so 0xFF arrives as 255 rather than -1.
            mHandler.obtainMessage(BATTERY_STATE_UPDATE, commandByte[2] & 0xFF, commandByte[3] & 0xFF).sendToTarget();
        }
        // 取得 設備 ID
        else if (commandByte[0] == (byte) 0xbf && commandByte[1] == 0x08) {
            // Bytes 2 onward become uppercase hex pairs, so 0A 1B gives 0A1B; deviceInfo is
            // fetched from the service the first time it is needed, and the queue is not advanced.
            String macaddress = "";
            for (int i = 2; i < commandByte.length; i++) {
                macaddress += String.format("%02X", commandByte[i]);
            }
            
            if (deviceInfo == null) {
                deviceInfo = bleService.getDeviceInformation();
            }
            deviceInfo.setDeviceID(macaddress);
            
            mHandler.sendEmptyMessage(DEVICE_INFORMATION);
            return;
        } else if (commandByte[0] == 0x61) {
            // For 0x61, 0x65 and 0x63, byte 2 of 0x01 means success and 0x00 failure, the reverse
            // of the 0x23 reply; 0x61 and 0x65 both report through the SET_FILE_ENCRYPTION
            // messages. Other values post nothing but still advance the queue.
            if (commandByte[2] == 0x01) {
                mHandler.obtainMessage(SET_FILE_ENCRYPTION_SUCCESS, 0, 0).sendToTarget();
            } else if (commandByte[2] == 0x00) {
                mHandler.obtainMessage(SET_FILE_ENCRYPTION_FAIL, 0x01, 0).sendToTarget();
            }
        } else if (commandByte[0] == 0x65) {
            if (commandByte[2] == 0x01) {
                mHandler.obtainMessage(SET_FILE_ENCRYPTION_SUCCESS, 0, 0).sendToTarget();
            } else if (commandByte[2] == 0x00) {
                mHandler.obtainMessage(SET_FILE_ENCRYPTION_FAIL, 0x01, 0).sendToTarget();
            }
        } else if (commandByte[0] == 0x63) {
            if (commandByte[2] == 0x01) {
                mHandler.obtainMessage(QUERY_FILE_ENCRYPTION_SUCCESS, 0, 0).sendToTarget();
            } else if (commandByte[2] == 0x00) {
                mHandler.obtainMessage(QUERY_FILE_ENCRYPTION_FAIL, 0x01, 0).sendToTarget();
            }
        } else if (commandByte[0] == 0x71) {
            // Bytes 2 onward are decoded as UTF-8; the result is also stored in deviceName,
            // replacing any name held there.
            byte[] fileByte = new byte[commandByte.length - 2];
            System.arraycopy(commandByte, 2, fileByte, 0, commandByte.length - 2);
            try {
                deviceName = new String(fileByte, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mHandler.obtainMessage(GET_SN_NUMBER, deviceName).sendToTarget();
            return;
        } else if (commandByte[0] == 0x77) {
            // Device 0x01 becomes arg1 0 and 0x00 becomes arg1 1; this reply does not advance the
            // queue.
            if (commandByte[2] == 0x01) {
                mHandler.obtainMessage(QUERY_USB_STATES, 0, 0).sendToTarget();
            } else if (commandByte[2] == 0x00) {
                mHandler.obtainMessage(QUERY_USB_STATES, 0x01, 0).sendToTarget();
            }
            return;
        } else if (commandByte[0] == 0x3a) {
            // The page code is byte 2 as an unsigned value, passed as the message object; the
            // queue is not advanced.
            int currentPage = commandByte[2] & 0xFF;
            mHandler.obtainMessage(QUERY_PAGE_CODE_RESULT, 0x01, 0, currentPage).sendToTarget();
            return;
        } else {
            // Unknown packets are ignored and leave the queue alone.
            return;
        }
        // Shared tail for branches that fall through: the answered head is dropped and the next
        // command sent.
        removeSchedule();
        _runSchedule();
    }
    
    /**
     * Stores address, context and callback, then starts and binds BluetoothLeService, with
     * mServiceConnection receiving the binding. parsingCommand calls the callback without a null
     * check, so this must run before replies arrive.
     */
    public void prepareDigitalNoteControllerServices(Context context, DigitalNoteControllerCallBack callback, String Address) {
        ADDRESS = Address;
        this.context = context;
        this.callback = callback;
        
        gattServiceIntent = new Intent(context, BluetoothLeService.class);
        context.startService(gattServiceIntent);
        context.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * Acts only for the same context given to prepareDigitalNoteControllerServices: it stops and
     * unbinds the service and empties the queue. Any other context, or null, does nothing.
     */
    public void unregisterReceiver(Context context) {
        if (context != null && this.context != null && context == this.context) {
            if (gattServiceIntent != null) {
                this.context.stopService(gattServiceIntent);
            }
            if (mServiceConnection != null) {
                this.context.unbindService(mServiceConnection);
            }
            schedule.clear();
        }
    }
    
    /**
     * bleService must already be set; otherwise this call throws NullPointerException.
     */
    public void digitalNoteDisconnect() {
        bleService.disconnect();
    }
    
    public Boolean getDeviceConnectStatus() {
        return isDeviceStatus;
    }
    
    /**
     * Queued; the name arrives later in a 0x2c reply and is posted as ACTION_GET_DEVICE_NAME.
     */
    public void getDigitalNoteName() {
        setSchedule(GET_DEVICE_NAME);
    }
    
    private void _getDeviceName() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, getDeviceNameCommand());
    }
    
    /**
     * Both setters store the name and queue SET_DEVICE_NAME; the packets are built from the field
     * when the command runs, so another call before then changes what is sent.
     */
    public void setA5DigitalNoteName(String deviceName) {
        this.deviceName = deviceName;
        setSchedule(SET_DEVICE_NAME);
    }
    
    public void setDigitalNoteName(String deviceName) {
        this.deviceName = deviceName;
        setSchedule(SET_DEVICE_NAME);
    }
    
    /**
     * Status is set before sending so the 0x23 reply is matched to the name request. An empty
     * packet list is reported as failure at once and nothing is written; the head then stays until
     * the watchdog drops it. Packets go out 10 ms apart on the calling thread.
     */
    private void _setDeviceName() {
        status = "BLE_MODE_SET_NAME";
        ArrayList deviceNameArray = setDeviceNamePacket(deviceName);
        if (deviceNameArray.size() == 0) {
            mHandler.obtainMessage(SET_DEVICE_NAME_STATUS, 0x01, 0).sendToTarget();
        } else {
            for (byte[] value : (ArrayList<byte[]>) deviceNameArray) {
                bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, value);
                
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Negative times fail at once with arg1 1 and nothing is queued; other values are stored and
     * sent when SET_DATE reaches the head.
     */
    public void setDigitalNoteTime(int mCurrentSeconds) {
        if (mCurrentSeconds < 0) {
            mHandler.obtainMessage(SET_DEVICE_TIME, 0x01, 0).sendToTarget();
        } else {
            mSeconds = mCurrentSeconds;
            setSchedule(SET_DATE);
        }
    }
    
    private void _setDeviceDate(int seconds) {
        // The status is set when the time is sent, so a reply to a command still queued before it
        // is not read as a time reply.
        status = "BLE_MODE_SET_TIME";
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, syncDateTime(seconds));
    }
    
    public void getDigitalNoteDate() {
        setSchedule(GET_DATE);
    }
    
    private void _getDeviceDate() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, queryDeviceTime());
    }
    
    /**
     * The flag is set before queuing so the 0x28 reply, whenever it comes, is posted as
     * BLE_VERSION.
     */
    public void queryBleVerision() {
        isUpdateMCU = false;
        setSchedule(QUERY_SOC_FW);
    }
    
    private void _queryBleSocVerision() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, queryBLEFWVersion());
    }
    
    /**
     * The flag is set before queuing so the 0x28 reply is posted as MCU_VERSION.
     */
    public void queryMCUVerision() {
        isUpdateMCU = true;
        setSchedule(QUERY_MCU_FW);
    }
    
    private void _queryMCUVerision() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, queryMCUFWVersion());
    }
    
    /**
     * Status BLE_MODE_SENDING_DATA makes the 0x23 reply to this request send the start packet and
     * fileUploadData.
     */
    private void _setMCUUpload() {
        status = "BLE_MODE_SENDING_DATA";
        startTransferTime = System.currentTimeMillis() - 1;
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, updateMCU());
    }
    
    // 設定為即時模式
    public void setRealTimeMode() {
        setSchedule(SET_RT_MODE);
    }
    
    /**
     * Enables real-time notifications and blocks the calling thread for 300 ms before the switch
     * request is written.
     */
    private void _setRealTimeMode() {
        // enable notify
        bleService.enableRealTimeNotify();
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Status is set before the write so the reply to this request lands in the real-time
        // branch.
        status = "ASK_REAL_TIME";
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, switchModeToRealTime());
    }
    
    // 設定為上傳模式
    public void setUploadMode() {
        setSchedule(SET_UP_MODE);
    }
    
    /**
     * Enables upload notifications and blocks the calling thread for 300 ms; status ASK_UPLOAD is
     * set before the write so the reply is matched to it.
     */
    private void _setUploadMode() {
        // enable notify
        bleService.enableDiscoveryUploadFileServiceNotify();
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        status = "ASK_UPLOAD";
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, switchModeToUpload());
    }
    
    public void setUploadFileStatus() {
        setSchedule(SET_ON_UPLOAD_MODEL_STATUS);
    }
    
    /**
     * Only sets flags and writes nothing, so no reply of its own removes this entry; it stays at
     * the head until another reply advances the queue or the watchdog drops it.
     */
    private void _setUploadFileStatus() {
        isOnUploadStatus = true;
        isOnuploadStatusStartSchedule = true;
    }
    
    public void removeUploadFileStatus() {
        setSchedule(REOMVE_ON_UPLOAD_MODEL_STATUS);
    }
    
    /**
     * Clears the flags and ends any progress timer; like _setUploadFileStatus it writes nothing
     * and leaves its entry at the head.
     */
    private void _removeUploadFileStatus() {
        isOnUploadStatus = false;
        isOnuploadStatusStartSchedule = false;
        if (onUploadTimer != null) {
            onUploadTimer.cancel();
            onUploadTimer.purge();
        }
        
    }
    
    public void resetFactory() {
        setSchedule(RESET_FACTORY);
    }
    
    /**
     * Status is set before the write so the 0x23 reply posts RESET_FACTORY_RESULT.
     */
    private void _resetFactory() {
        status = "BLE_MODE_RESET_FACTORY";
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, resetFactoryPacket());
    }
    
    public void resetHardware() {
        setSchedule(RESET_HARDWARE);
    }
    
    /**
     * Status is set before the write so the 0x23 reply posts RESET_HARDWARE_RESULT.
     */
    private void _resetHardware() {
        status = "BLE_MODE_RESET_HARDWARE";
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, resetHardwarePacket());
    }
    
    public void setFileEncryptionWithKey(String key) {
        setFileEncryptionKey = key;
        setSchedule(SET_FILE_ENCRYPTION);
    }
    
    /**
     * Packets are built from the stored key and sent 10 ms apart; no status is set because the
     * 0x61 reply is recognised by its first byte. An empty list reports SET_FILE_ENCRYPTION_FAIL
     * with arg1 1 and leaves the head for the watchdog.
     */
    private void _setFileEncryptionWithKey() {
        ArrayList values = setFileEncryptionPacket(setFileEncryptionKey);
        if (values.size() == 0) {
            mHandler.obtainMessage(SET_FILE_ENCRYPTION_FAIL, 0x01, 0).sendToTarget();
        } else {
            for (byte[] value : (ArrayList<byte[]>) values) {
                bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, value);
                
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public void removeFileEncryptionWithKey(String key) {
        removeFileEncryptionKey = key;
        setSchedule(REMOVE_FILE_ENCRYPTION);
    }
    
    /**
     * Same pattern as setting a key, and its failure is also reported as SET_FILE_ENCRYPTION_FAIL.
     */
    private void _removeFileEncryptionWithKey() {
        ArrayList values = removeFileEncryptionPacket(removeFileEncryptionKey);
        if (values.size() == 0) {
            mHandler.obtainMessage(SET_FILE_ENCRYPTION_FAIL, 0x01, 0).sendToTarget();
        } else {
            for (byte[] value : (ArrayList<byte[]>) values) {
                bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, value);
                
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public void verifyFileEncryptionByKey(String key) {
        verifyFileEncryptionKey = key;
        setSchedule(VERIFY_FILE_ENCRYPTION);
    }
    
    /**
     * Same pattern again; an empty packet list also reports SET_FILE_ENCRYPTION_FAIL.
     */
    private void _verifyFileEncryptionByKey() {
        ArrayList values = verifyFileEncryptionPacket(verifyFileEncryptionKey);
        if (values.size() == 0) {
            mHandler.obtainMessage(SET_FILE_ENCRYPTION_FAIL, 0x01, 0).sendToTarget();
        } else {
            for (byte[] value : (ArrayList<byte[]>) values) {
                bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, value);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public void queryFileEncryptionStatus() {
        setSchedule(QUERY_FILE_ENCRYPTION_STATUS);
    }
    
    /**
     * Answered by a 0x63 reply posted as QUERY_FILE_ENCRYPTION_SUCCESS or
     * QUERY_FILE_ENCRYPTION_FAIL.
     */
    private void _queryFileEncryptionStatus() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, requestDiscoveryFileEncryptionStatus());
        
    }
    
    public void crcCheckFail() {
        setSchedule(CRC_FAIL);
    }
    
    /**
     * No reply is awaited: after the write the head is dropped and the next command is sent at
     * once; the same holds for the three methods below.
     */
    private void _crcCheckFail() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, transferFileFail());
        removeSchedule();
        _runSchedule();
    }
    
    public void crcCheckSuccessDeleteFile() {
        setSchedule(CRC_SUCCESS);
    }
    
    private void _crcCheckSuccessDeleteFile() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, transferFileComplete());
        removeSchedule();
        _runSchedule();
    }
    
    public void getNewestTransferFileTotalSize() {
        setSchedule(GET_NEWEST_FILE_TOTAL_SIZE);
    }
    
    private void _getNewestTransferFileTotalSize() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, actionNewestDataTranfer());
        removeSchedule();
        _runSchedule();
    }
    
    public void getOldestTransferFileTotalSize() {
        setSchedule(GET_OLDEST_FILE_TOTAL_SIZE);
    }
    
    private void _getOldestTransferFileTotalSize() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, actionDataTranfer());
        removeSchedule();
        _runSchedule();
    }
    
    public void querySNnumber() {
        setSchedule(QUERY_SN_NUMBER);
    }
    
    private void _querySNnumber() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, querySNnumberPacket());
    }
    
    public void queryUsb() {
        setSchedule(QUERY_USB);
    }
    
    private void _queryUsb() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, queryUsbFunction());
    }
    
    public void setEnableUsb() {
        setSchedule(SET_ENABLE_USB);
    }
    
    private void _setEnableUsb() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, enableUsbFunction());
    }
    
    public void readPageCode() {
        setSchedule(QUERY_PAGE_CODE);
    }
    
    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one; ReadPageCodeTask runs after delayMillis.
     */
    public void readPageCodeAfterDelay(int delayMillis) {
        new Handler().postDelayed(new ReadPageCodeTask(this), delayMillis);
    }
    
    private void _readPageCode() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, queryPageCodePacket());
    }
    
    /**
     * Appends a command name and sends it at once only if it is now the only entry; otherwise it
     * waits until earlier entries are removed by replies, by the methods that finish at once, or
     * by the watchdog. Duplicate names are queued as separate entries.
     */
    final void setSchedule(String Instruction) {
        ULog.i(this, "Add Schedule " + Instruction);
        ULog.i(this, "schedule.size() = " + schedule.size());
        
        schedule.add(Instruction);
        if (schedule.size() == 1) {
            _runSchedule();
        }
    }
    
    /**
     * Reads the two hex digits as decimal digits: 0x25, which is 37, gives 2 * 10 + 5 = 25.
     */
    private int Hex2Oct(int hex) {
        int ret = hex / 16;
        ret = ret * 10;
        ret = ret + hex % 16;
        return ret;
    }
    
    /**
     * Returns 0 for null data, otherwise the CRC32 value cast to int, so values above 0x7FFFFFFF
     * come out negative.
     */
    private int countCRC(byte[] data) {
        CRC32 crc = new CRC32();
        if (data == null) {
            return 0;
        }
        crc.update(data);
        return (int) crc.getValue();
    }
    
    /* schedule variable */
    private ArrayList schedule = new ArrayList();
    /**
     * Four-byte little-endian CRC32 of the last file read by readFile.
     */
    byte[] CRCCheck = null;
    
    /* upload data type */
    private final String TYPE_DUMMY = "DUMMY_DATA";
    /**
     * Selects the packet layout used by _parsingData.
     */
    private final String TYPE_FWBIN = "FW_DATA";
    
    /**
     * Byte count of the current transfer: the file size from the 0x36 0x08 reply, or the packet
     * bytes totalled by transferDummyData.
     */
    private long transferSize = 0;
    
    /* 使用者設定指令 */
    // 即時模式
    private final String SET_RT_MODE = "SET_REALTIME";
    // 上傳模式
    private final String SET_UP_MODE = "SET_UPLOAD";
    private final String DISABLE_RT = "DISABLE_RT";
    private final String DISABLE_UP = "DISABLE_UP";
    private final String GET_DEVICE_INFO = "GET_DEVICE_INFO";
    // 更新MCU 版本
    private final String MCU_UPDATE = "MCU_UPDATE";
    private final String SET_BLE_SoC_MODE = "SET_BLE_SoC_MODE";
    // 設定 節點名稱
    private final String SET_DEVICE_NAME = "SET_DEVICE_NAME";
    // 設定 節點 時間
    private final String SET_DATE = "SET_DATE";
    // 取得 節點 時間
    private final String GET_DATE = "GET_DATE";
    // 取得 節點 名稱
    private final String GET_DEVICE_NAME = "GET_DEVICE_NAME";
    // 取得 藍芽版本
    private final String QUERY_SOC_FW = "QUERY_SOC_FW";
    // 取得 MCU版本
    private final String QUERY_MCU_FW = "QUERY_MCU_FW";
    // 取得 藍牙版本與 MCU版本
    private final String QUERY_BOTH_FW = "QUERY_BOTH_FW";
    // 取得 電池狀態
    private final String GET_BATTERY_STATE = "GET_BATTERY_STATE";
    // 詢問檔案數量
    private final String QUERY_FILE_COUNT = "QUERY_FILE_COUNT";
    // 詢問最早收到的檔案
    private final String ASK_OLDEST_FILE = "ASK_OLDEST_FILE";
    // 詢問最新收到的檔案
    private final String ASK_NEWEST_FILE = "ASK_NEWEST_FILE";
    // 中斷檔案傳輸
    private final String STOP_FILE_TRANSFER = "STOP_FILE_TRANSFER";
    // 重設使用者資訊
    private final String RESET_USER_INFORMATION = "RESET_USER_INFORMATION";
    // 硬體重置
    private final String RESET_HARDWARE = "RESET_HARDWARE";
    // 恢復原廠
    private final String RESET_FACTORY = "RESET_FACTORY";
    // 格式化
    private final String FORMAT_MEMORY = "FORMAT_MEMORY";
    // 設定檔案加密金鑰
    private final String SET_FILE_ENCRYPTION = "SET_FILE_ENCRYPTION";
    // 移除檔案加密金鑰
    private final String REMOVE_FILE_ENCRYPTION = "REMOVE_FILE_ENCRYPTION";
    // 檢查檔案金鑰
    private final String VERIFY_FILE_ENCRYPTION = "VERIFY_FILE_ENCRYPTION";
    // 取得檔案加密狀態
    private final String QUERY_FILE_ENCRYPTION_STATUS = "QUERY_FILE_ENCRYPTION_STATUS";
    // 設定node 為上傳狀態
    private final String SET_ON_UPLOAD_MODEL_STATUS = "SET_ON_UPLOAD_MODEL_STATUS";
    // 移除node 上傳狀態
    private final String REOMVE_ON_UPLOAD_MODEL_STATUS = "REOMVE_ON_UPLOAD_MODEL_STATUS";
    // crc檢查成功
    private final String CRC_SUCCESS = "CRC_SUCCESS";
    // crc檢查失敗
    private final String CRC_FAIL = "CRC_FAIL";
    // 取得最新收到的檔案傳輸大小
    private final String GET_NEWEST_FILE_TOTAL_SIZE = "GET_NEWEST_FILE_TOTAL_SIZE";
    // 取得最早收到的檔案傳輸大小
    private final String GET_OLDEST_FILE_TOTAL_SIZE = "GET_OLDEST_FILE_TOTAL_SIZE";
    // 詢問SN號碼
    private final String QUERY_SN_NUMBER = "QUERY_SN_NUMBER";
    // 設定開啟 usb
    private final String SET_ENABLE_USB = "SET_ENABLE_USB";
    // 取得usb 狀態
    private final String QUERY_USB = "QUERY_USB";
    // 重置藍芽 service
    private final String INIT_BLE_SERVICE = "INIT_BLE_SERVICE";
    // 取得目前的頁碼
    private final String QUERY_PAGE_CODE = "QUERY_PAGE_CODE";
    
    /* handler message */
    static final int ACTION_GATT_CONNECTED = 1000;
    /**
     * Codes posted to mHandler. Results of the 0x23 reply use arg1 0 for success and 1 for
     * failure, while FILE_TRANSFER_COMPLETE uses 1 for a matching CRC and 0 for a mismatch.
     */
    static final int ACTION_GATT_DISCONNECTED = 1001;
    static final int ACTION_GATT_SERVICES_DISCOVERED = 1002;
    static final int ACTION_GATT_SERVICES_READY = 1003;
    static final int ACTION_DATA_AVAILABLE = 1004;
    static final int DEVICE_INFORMATION = 1005;
    static final int NOTIFY_DATA_UPLOAD = 1007;
    static final int ACTION_GATT_SEND_COMPLETE = 1008;
    static final int ACTION_GATT_SEND_SIZE = 1009;
    static final int FILE_TRANSFER_COMPLETE = 1010;
    static final int ACTION_GATT_SEND_FAIL = 1012;
    static final int ACTION_GATT_BLE_SOC_MODE = 1013;
    static final int DEVICE_TIME_NOTIFY = 1014;
    static final int ACTION_GET_DEVICE_NAME = 1015;
    static final int ACTION_FW_UPDATE_PROCESSING = 1016;
    static final int MCU_VERSION = 1017;
    static final int BATTERY_STATE_UPDATE = 1018;
    static final int REAL_TIME_NEWPAGE = 1019;
    static final int BLE_VERSION = 1020;
    static final int FILE_COUNT_NOTIFY = 1021;
    static final int NO_FILE_TO_TRANSFER = 1022;
    static final int RESET_USER_INFO_RESULT = 1023;
    static final int FORMAT_MEMORY_RESULT = 1024;
    static final int SET_DEVICE_TIME = 1025;
    static final int SET_DEVICE_NAME_STATUS = 1026;
    static final int ASK_OTA_MODE_FAIL = 1027;
    static final int CONNECTION_CONFIRM_COMPLETE = 1028;
    static final int CONNECTION_CONFIRM_FAIL = 1029;
    static final int CONNECTION_CONFIRM_NEED = 1030;
    static final int CONNECTION_CONFIRM_NO_NEED_FAIL = 1031;
    static final int SET_UPLOAD_MODEL = 1032;
    static final int SET_REAL_TIME_MODEL = 1033;
    static final int RESET_FACTORY_RESULT = 1034;
    static final int RESET_HARDWARE_RESULT = 1035;
    static final int SET_FILE_ENCRYPTION_SUCCESS = 1036;
    static final int SET_FILE_ENCRYPTION_FAIL = 1037;
    static final int QUERY_FILE_ENCRYPTION_SUCCESS = 1038;
    static final int QUERY_FILE_ENCRYPTION_FAIL = 1039;
    static final int QUERY_FILE_SIZE = 1040;
    static final int GET_SN_NUMBER = 1041;
    static final int QUERY_USB_STATES = 1042;
    static final int QUERY_FILE_DATE_TIME = 1043;
    static final int QUERY_PAGE_CODE_RESULT = 1044;
    
    private void _getBatteryStatus() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, getBatteryState());
    }
    
    /**
     * Queued; the 0x2a 0x02 reply posts BATTERY_STATE_UPDATE and advances the queue.
     */
    public void getBatteryStatus() {
        setSchedule(GET_BATTERY_STATE);
    }
    
    /**
     * Queued; the 0x32 0x02 reply posts FILE_COUNT_NOTIFY and advances the queue.
     */
    public void queryFileCount() {
        setSchedule(QUERY_FILE_COUNT);
    }
    
    private void _queryFileCount() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, requestDiscoveryFilecount());
    }
    
    /**
     * Bypasses the queue and runs on the calling thread, blocking it for about 200 ms.
     */
    public void askOldestFileTransfer() {
        _askOldestFileTransfer();
    }
    
    /**
     * The request is written, then after 200 ms appReady and the request are written again. Status
     * is set only after the writes, and a refusal reply with this status becomes
     * NO_FILE_TO_TRANSFER.
     */
    private void _askOldestFileTransfer() {
        isStopTransfer = false;
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, actionDataTranfer());
        
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, appReady());
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, actionDataTranfer());
        status = "ASK_OLDELST";
    }
    
    /**
     * Bypasses the queue like askOldestFileTransfer and blocks the caller for about 200 ms.
     */
    public void askNewestFileTransfer() {
        _askNewestFileTransfer();
    }
    
    private void _askNewestFileTransfer() {
        isStopTransfer = false;
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, actionNewestDataTranfer());
        
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, appReady());
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, actionNewestDataTranfer());
        
        status = "ASK_NEWELST";
    }
    
    /**
     * Sent directly rather than queued; the head is then dropped and the next command started, and
     * isStopTransfer records the stop.
     */
    public void stopDigitalNoteTransferFile() {
        isStopTransfer = true;
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, stopTransferFile());
        removeSchedule();
        _runSchedule();
    }
    
    private void _initBle() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, null);
    }
    
    
    /**
     * Sends the command at the head without removing it; removal is left to reply handling or to
     * the methods that finish at once. Names with no branch here, such as MCU_UPDATE, send
     * nothing. An empty queue makes get(0) throw, and the catch swallows that and any exception
     * from a sending method, leaving the head in place.
     */
    final void _runSchedule() {
        ULog.i(this, "_runSchedule.size() = " + schedule.size());
        
        try {
            String str = (String) (schedule.get(0));
            
            Long tsLong = System.currentTimeMillis();
            ULog.i("AA", tsLong + " , action = " + str);
            if (str.equals(SET_RT_MODE)) {
                _setRealTimeMode();
            } else if (str.equals(SET_UP_MODE)) {
                _setUploadMode();
            } else if (str.equals(RESET_FACTORY)) {
                _resetFactory();
            } else if (str.equals(RESET_HARDWARE)) {
                _resetHardware();
            } else if (str.equals(SET_DATE)) {
                // mSeconds is -1 only while setDigitalNoteTime has never stored a time.
                if (mSeconds == -1) {
                    mSeconds = (int) System.currentTimeMillis() / 1000;
                }
                _setDeviceDate(mSeconds);
            } else if (str.equals(GET_DATE)) {
                _getDeviceDate();
            } else if (str.equals(QUERY_SOC_FW)) {
                _queryBleSocVerision();
            } else if (str.equals(QUERY_MCU_FW)) {
                _queryMCUVerision();
            } else if (str.equals(GET_BATTERY_STATE)) {
                _getBatteryStatus();
            } else if (str.equals(SET_DEVICE_NAME)) {
                _setDeviceName();
            } else if (str.equals(GET_DEVICE_NAME)) {
                _getDeviceName();
            } else if (str.equals(QUERY_FILE_COUNT)) {
                _queryFileCount();
            } else if (str.equals(ASK_OLDEST_FILE)) {
                _askOldestFileTransfer();
            } else if (str.equals(ASK_NEWEST_FILE)) {
                _askNewestFileTransfer();
            } else if (str.equals(SET_FILE_ENCRYPTION)) {
                _setFileEncryptionWithKey();
            } else if (str.equals(REMOVE_FILE_ENCRYPTION)) {
                _removeFileEncryptionWithKey();
            } else if (str.equals(VERIFY_FILE_ENCRYPTION)) {
                _verifyFileEncryptionByKey();
            } else if (str.equals(QUERY_FILE_ENCRYPTION_STATUS)) {
                _queryFileEncryptionStatus();
            } else if (str.equals(SET_ON_UPLOAD_MODEL_STATUS)) {
                _setUploadFileStatus();
            } else if (str.equals(REOMVE_ON_UPLOAD_MODEL_STATUS)) {
                _removeUploadFileStatus();
            } else if (str.equals(CRC_SUCCESS)) {
                _crcCheckSuccessDeleteFile();
            } else if (str.equals(CRC_FAIL)) {
                _crcCheckFail();
            } else if (str.equals(GET_NEWEST_FILE_TOTAL_SIZE)) {
                _getNewestTransferFileTotalSize();
            } else if (str.equals(GET_OLDEST_FILE_TOTAL_SIZE)) {
                _getOldestTransferFileTotalSize();
            } else if (str.equals(QUERY_SN_NUMBER)) {
                _querySNnumber();
            } else if (str.equals(SET_ENABLE_USB)) {
                _setEnableUsb();
            } else if (str.equals(QUERY_USB)) {
                _queryUsb();
            } else if (str.equals(INIT_BLE_SERVICE)) {
                _initBle();
            } else if (str.equals(QUERY_PAGE_CODE)) {
                _readPageCode();
            }
            
        } catch (Exception e) {
            
        }
    }
    
    /**
     * Drops the head entry; an empty queue is left as it is.
     */
    final void removeSchedule() {
        ULog.i(this, "removeSchedule");
        
        if (schedule.size() > 0) {
            try {
                ULog.i(this, "removeSchedule = " + (String) (schedule.get(0)));
                schedule.remove(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Splits data into packets, records their total byte count and queues MCU_UPDATE, one of the
     * names the watchdog never drops. The data must be non-empty: an empty packet list makes
     * get(-1) throw.
     */
    private void transferDummyData(byte[] commandByte, boolean isUpdateDeviceInformation) {
        String transferType = "";
        if (isUpdateDeviceInformation) {
            transferType = TYPE_DUMMY;
        } else {
            transferType = TYPE_FWBIN;
        }
        fileUploadData = _parsingData(commandByte, transferType);
        // The last packet counts its real length: 40 bytes as dummy data give packets of 20, 20
        // and 6, so 20 * 2 + 6 = 46.
        transferSize = 20 * (fileUploadData.size() - 1) + ((byte[]) (fileUploadData.get(fileUploadData.size() - 1))).length;
        // 預約更新MCU 版本
        schedule.add(MCU_UPDATE);
        // The head is MCU_UPDATE only if the queue was empty before the add; otherwise this
        // re-sends the current head.
        _runSchedule();
    }
    
    /**
     * Cuts data into BLE write packets. Dummy data carries 18 bytes per packet behind a two-byte
     * little-endian counter; firmware data is cut into plain 20-byte slices. A shorter last packet
     * holds the remainder, and an unknown type returns an empty list.
     */
    private ArrayList _parsingData(byte[] commandByte, String transferType) {
        ULog.i(this, transferType);
        ArrayList packetData = new ArrayList();
        byte[] tmpDataByte = null;
        if (transferType.equals(TYPE_DUMMY)) {
            // 每次傳送18個byte長度
            int size = 18;
            // index
            int index = 0;
            // 計算傳輸多少完整封包
            int fullSize = commandByte.length / size;
            // 計算餘數
            int mod = commandByte.length % size;
            // 封包 計數器
            int count = 0;
            // 40 bytes give packets counted 0 and 1 with 18 bytes each, then packet 2 with the
            // last 4 bytes, 6 bytes in all; a counter of 300 is written as 2C 01.
            while (index <= commandByte.length - 18) {
                byte[] value = new byte[20];
                System.arraycopy(int2byteArray(count, 2), 0, value, 0, 2);
                System.arraycopy(commandByte, index, value, 2, 18);
                packetData.add(value);
                
                index = index + 18;
                count++;
            }
            if (mod != 0) {
                tmpDataByte = new byte[mod + 2];
                System.arraycopy(int2byteArray(count, 2), 0, tmpDataByte, 0, 2);
                // fullSize * 18 equals the index where the loop stopped, so the remainder starts
                // right after the last full packet.
                System.arraycopy(commandByte, fullSize * 18, tmpDataByte, 2, mod);
                packetData.add(tmpDataByte);
            }
        } else if (transferType.equals(TYPE_FWBIN)) {
            // 每次傳送20個byte長度
            int size = 20;
            // index
            int index = 0;
            
            // 計算餘數
            int mod = commandByte.length % size;
            
            // 45 bytes give slices of 20, 20 and 5.
            while (index <= commandByte.length - size) {
                byte[] value = new byte[size];
                System.arraycopy(commandByte, index, value, 0, size);
                
                packetData.add(value);
                
                index = index + size;
                
            }
            if (mod != 0) {
                int fullSize = commandByte.length / size;
                tmpDataByte = new byte[mod];
                System.arraycopy(commandByte, fullSize * size, tmpDataByte, 0, mod);
                packetData.add(tmpDataByte);
            }
        }
        
        return packetData;
    }
    
    /**
     * Writes the low dataLength bytes least significant first: 0x12345678 gives 78 56 34 12 with
     * length 4 and 78 56 with length 2, higher bytes being dropped.
     */
    private byte[] int2byteArray(int value, int dataLength) { //将int值转换成指定长度的byte数组
        byte[] a = new byte[dataLength];
        
        for (int i = dataLength; i > 0; i--) {
            a[i - 1] = (byte) (value >> (i - 1) * 8);
        }
        
        return a;
    }
    
    private void registerReceiver() {
    }
    
    public final BroadcastReceiver mGattUpdateReceiver = new GattUpdateReceiver(this);
    /**
     * Running count of real-time points parsed; static, so one count is shared by every instance.
     */
    private static int realDataRounds = 0;
    
    /**
     * Reset to 0 when the device confirms a firmware transfer.
     */
    int upLoadTransferCount = 0;
    
    /**
     * Reads three unsigned 16-bit values at point, point + 2 and point + 4 of mbyte, in the order
     * getRealTimeXYP takes them. It stores them as a DigitalNotePoint in discoverPoint and passes
     * the same values to the callback.
     */
    private void parsingRealData(int point) {
        
        discoverPoint.add(new DigitalNotePoint(new IntegerCompute(mbyte).getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, point + 0), new IntegerCompute(mbyte).getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, point + 2), new IntegerCompute(mbyte).getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, point + 4)));
        callback.getRealTimeXYP(new IntegerCompute(mbyte).getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, point + 0), new IntegerCompute(mbyte).getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, point + 2), new IntegerCompute(mbyte).getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, point + 4));
    }
    
    /**
     * Real-time packets start with 0x11, and byte 1 is the payload length: 6, 12 or 18 bytes hold
     * one, two or three six-byte points from offset 2. Other lengths or headers are ignored.
     * Points go into the list the caller passes, which replaces discoverPoint.
     */
    public void parsingBleData(byte[] bleData, ArrayList Points) {
        mbyte = bleData;
        discoverPoint = Points;
        if (mbyte[0] == 0x11) {
            // 1 point
            if (6 == mbyte[1]) {
                realDataRounds = realDataRounds + 1;
                parsingRealData(2);
            }
            // 2 points
            if (12 == mbyte[1]) {
                realDataRounds = realDataRounds + 2;
                parsingRealData(2);
                parsingRealData(8);
            }
            // 3 points
            if (18 == mbyte[1]) {
                realDataRounds = realDataRounds + 3;
                parsingRealData(2);
                parsingRealData(8);
                parsingRealData(14);
            }
        }
    }
    
    public String getDeviceMacAddress() {
        return bleService.getMACADDRESS();
    }
    
    public String getNoteName() {
        return bleService.getDviceName();
    }
    
    /**
     * Reads the file in one read sized by available(), stores its little-endian CRC32 in CRCCheck
     * and returns the bytes; it returns null and leaves CRCCheck unchanged when the file cannot be
     * opened.
     */
    private byte[] readFile(String filename) {
        byte[] buffer = null;
        try {
            File file1 = new File(filename);
            FileInputStream fis = new FileInputStream(file1);
            int length = fis.available();
            buffer = new byte[length];
            fis.read(buffer);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (buffer == null) {
            return null;
        }
        ULog.i(this, "len = " + buffer.length);
        CRCCheck = int2byteArray(countCRC(buffer), 4);
        return buffer;
    }
    
    private boolean isDeviceName = false;
    /**
     * Name chunks joined by the 0x2c reply when the name packet ends in byte 10.
     */
    private ArrayList deviceNameByte = null;
    
    /**
     * Two lowercase hex digits per byte with no separator, so {0x0A, 0xFF} gives 0aff; getInteger
     * and the CRC comparison depend on this fixed width.
     */
    final String toHexadecimal(byte[] data) {
        String result = "";
        for (byte b : data) {
            int value = b & 0xff;
            if (Integer.toHexString(value).length() == 1) {
                result += "0";
                
            }
            result += Integer.toHexString(value);
        }
        return result;
    }
    
    /**
     * Copies count bytes starting at begin; a range past the end of src throws.
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        for (int i = begin; i < begin + count; i++) {
            bs[i - begin] = src[i];
        }
        return bs;
    }
    
    private void runOnUiThread(Runnable context) {
        
    }
    
    /**
     * Reads the four bytes ending at begin + count - 1, last byte first, as an eight-digit hex
     * string, that is a little-endian 32-bit field; only count 4 makes the window start at begin.
     * For begin 2 and count 4 the digits come from bytes 5, 4, 3 and 2.
     */
    private String getInteger(byte[] src, int begin, int count) {
        String text = toHexadecimal(src);
        
        String value = text.substring((begin + count) * 2 - 2, (begin + count) * 2);
        value += text.substring((begin + count) * 2 - 4, (begin + count) * 2 - 2);
        value += text.substring((begin + count) * 2 - 6, (begin + count) * 2 - 4);
        value += text.substring((begin + count) * 2 - 8, (begin + count) * 2 - 6);
        
        return value;
    }
    
    /**
     * Returns a shallow copy of the collected points and empties the live list, so each point is
     * handed out once.
     */
    public ArrayList getNewestPointArray() {
        ArrayList tmpDiscoverPoint = new ArrayList();
        
        tmpDiscoverPoint = (ArrayList) discoverPoint.clone();
        
        if (!tmpDiscoverPoint.isEmpty()) {
            
        }
        discoverPoint.clear();
        return tmpDiscoverPoint;
    }
    
    /**
     * Left-pads the lowercase hex of e with zeros to pad * 2 digits; longer strings are unchanged.
     * 0x1f with pad 4 gives 0000001f, and a negative int already has eight digits.
     */
    private static String intToHexString(int e, int pad) {
        String s = Integer.toHexString(e);
        
        if (pad > 0) {
            int size = pad << 1;
            size -= s.length();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    s = "0" + s;
                }
            }
        }
        return s;
    }
    
    
    /**
     * Collects the BluetoothLeService broadcast actions that a GATT update receiver listens for.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTING);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothLeService.DEVICE_INFORMATION);
        intentFilter.addAction(BluetoothLeService.BATTERY_UPDATE);
        intentFilter.addAction(BluetoothLeService.COMMAND_NOTIFY);
        intentFilter.addAction(BluetoothLeService.NOTIFY_REAL_TIME);
        intentFilter.addAction(BluetoothLeService.NOTIFY_UPLOAD);
        intentFilter.addAction(BluetoothLeService.NOTIFY_REAL_TIME_STOP);
        intentFilter.addAction(BluetoothLeService.NOTIFY_UPLOAD_STOP);
        intentFilter.addAction(BluetoothLeService.NOTIFY_DATA_UPLOAD);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_READY);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_SEND_COMPLETE);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_SEND_SIZE);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_SEND_FAIL);
        return intentFilter;
    }
    
    /**
     * Watchdog for the queue, ticking about once a second while isConnect holds. str keeps the
     * head seen on the previous tick, and a head with the same name on two ticks in a row is
     * dropped and the next command sent, so a command gets roughly one to two seconds for its
     * reply. MCU_UPDATE and both file requests are exempt. Two equal names queued back to back
     * look like one stuck command.
     */
    @Override
    public void run() {
        String str = null;
        while (isConnect) {
            ULog.i(this, "Thread = " + str);
            
            try {
                // An interrupt from parsingCommand cuts this sleep short; the exception is caught,
                // and the loop ends at its next check because isConnect is already false.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 同一個指令停留超過一輪則略過
            if (schedule.size() > 0) {
                if (((String) schedule.get(0)).equals(str) && !((String) schedule.get(0)).equals(MCU_UPDATE) && !((String) schedule.get(0)).equals(ASK_OLDEST_FILE)
                    && !((String) schedule.get(0)).equals(ASK_NEWEST_FILE)) {
                    removeSchedule();
                    _runSchedule();
                }
                
            }
            
            // Recorded after any drop, so the next tick compares against the command just started.
            if (schedule.size() > 0) {
                str = (String) (schedule.get(0));
            }
        }
    }
}
