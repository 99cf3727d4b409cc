package com.dalnolio.digitalNote;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dalnolio.compress.Decopression;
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
import java.util.TimerTask;
import java.util.zip.CRC32;

public class DigitalNoteController extends DigitalNoteConnectorInfo implements Runnable {
	private BluetoothLeService bleService;
	private Context context = null;
	private DigitalNoteControllerCallBack callback;
	private ArrayList<DigitalNotePoint> discoverPoint;
	private String transferFileName;
	private byte[] transferData;
	private int transferCount = 0;
	private long startTransferTime = 0;
	private String ADDRESS;
	private String uploadSaveFilePath;
	private Thread scheduleThread = null;
	private Intent gattServiceIntent = null;
	private Intent mServiceConnectionIntent = null;
	private ByteArrayOutputStream crcbyteStream = new ByteArrayOutputStream();
	private long startTime = 0;
	private long endTime = 0;
	private Timer onUploadTimer;
	private static DigitalNoteController instance = null;

	public static synchronized DigitalNoteController getInstance() {
		if (instance == null) {
			instance = new DigitalNoteController();
		}
		return instance;
	}

	public DigitalNoteController() {
		discoverPoint = new ArrayList<DigitalNotePoint>();
		scheduleThread = new Thread(this);
	}
/**
 * 啟動並綁定BluetoothLeService，連線至指定位址。
 */
	public void prepareDigitalNoteControllerServices(Context context, DigitalNoteControllerCallBack callback, String address) {
		this.ADDRESS = address;
		this.context = context;
		this.callback = callback;
		gattServiceIntent = new Intent(context, BluetoothLeService.class);
		context.startService(gattServiceIntent);
		context.bindService(gattServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);

	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			ULog.i(this, "Controller - onServiceConnected");
			bleService = ((BluetoothLeService.LocalBinder) service).getService();
			bleService.initialize(bluetoothLeServiceCallBack);
			bleService.connect(ADDRESS);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			ULog.i(this, "Controller - onServiceDisconnected");

			bleService.disconnect();
			bleService = null;
		}
	};
	private BluetoothLeServiceCallBack bluetoothLeServiceCallBack = new BluetoothLeServiceCallBack() {

		@Override
		public void bluetoothServiceCommandNotifyCallBack(BluetoothGattCharacteristic characteristic) {
			byte[] data = characteristic.getValue();
			parsingCommand(data);
		}

		@Override
		public void bluetoothServiceRealTimeCallBack(BluetoothGattCharacteristic characteristic) {
			parsingBleData(characteristic.getValue(), discoverPoint);
			mHandler.sendEmptyMessage(ACTION_DATA_AVAILABLE);
		}

		@Override
		public void bluetoothServiceFileTransferCallBack(BluetoothGattCharacteristic characteristic) {
			byte[] dataUpload = characteristic.getValue();

			try {
				crcbyteStream.write(dataUpload);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (isOnUploadStatus) {

				speedOfUploadFileStr = toHexadecimal(dataUpload) + speedOfUploadFileStr;

				if (speedOfUploadFileStr != null) {
					uploadStatus.setSpeedOfUploadFileStr(speedOfUploadFileStr);
				}
				uploadStatus.setTotalSizeOfUploadFile(totalSizeOfUploadFile);
				if (isOnuploadStatusStartSchedule) {
					onUploadTimer.schedule(uploadStatus, 0, 1000);
					isOnuploadStatusStartSchedule = false;
				}
			}
		}

		@Override
		public void bluetoothServiceStatusCallBack(String status) {
			switch (status) {
			case "com.dalnolio.btLE.ACTION_GATT_SERVICES_DISCOVERED": {
				callback.onConnectStatusChanged(status);
				isDeviceStatus = true;
			}
				break;
			case "com.dalnolio.btLE.ACTION_GATT_CONNECTED": {
				if (bleService != null) {
					if (!isConnect) {
						bleService.discoverService();
					}
				}
				isConnect = true;
				try {
					if (!scheduleThread.isAlive()) {
						scheduleThread.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				callback.onConnectStatusChanged(status);
				isDeviceStatus = true;
			}
				break;
			case "com.dalnolio.btLE.ACTION_GATT_DISCONNECTED": {

				if (onUploadTimer != null) {
					onUploadTimer.cancel();
					onUploadTimer.purge();
				}
				isConnect = false;
				scheduleThread.isAlive();
				callback.onConnectStatusChanged(status);
				isDeviceStatus = false;
			}
				break;
			}

		}
	};

	private void registerReceiver() {

	}

	/**
	 * 取消註冊藍芽Controller
	 * 
	 * @param context
	 */
	public void unregisterReceiver(Context context) {
		if (context != null) {
			if (this.context != null) {
				if (context == this.context) {
					if (gattServiceIntent != null)
						this.context.stopService(gattServiceIntent);

					if (mServiceConnection != null)
						this.context.unbindService(mServiceConnection);

					schedule.clear();
				}
			}
		}
	}

	public String getDeviceMacAddress() {
		return bleService.getMACADDRESS();
	}

	Boolean isDeviceStatus = false;

	/**
	 * 取得目前藍芽是否連接上
	 * 
	 * @return true 已連接
	 */
	public Boolean getDeviceConnectStatus() {
		return isDeviceStatus;
	}

	/**
	 * 要求啟用BLE與USB之間的功能
	 */
	public void setEnableUsb() {
		setSchedule(SET_ENABLE_USB);
	}

	private void _setEnableUsb() {
		bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, enableUsbFunction());
	}

	/**
	 * 查詢BLE與USB之間的狀態。
	 */
	public void queryUsb() {
		setSchedule(QUERY_USB);
	}

	private void _queryUsb() {
		bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, queryUsbFunction());
	}

	/**
	 * 要求進入UPLOAD模式等待傳輸檔案。
	 */
	public void setUploadMode() {
		setSchedule(SET_UP_MODE);
	}

	private void _setUploadMode() {
		bleService.enableDiscoveryUploadFileServiceNotify();
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		status = "ASK_UPLOAD";
		bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, switchModeToUpload());
	}

	/**
	 * 要求進入即時模式等待傳送定位點。
	 */
	public void setRealTimeMode() {
		setSchedule(SET_RT_MODE);
	}

	private void _setRealTimeMode() {
		bleService.enableRealTimeNotify();
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		status = "ASK_REAL_TIME";
		bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, switchModeToRealTime());
	}

	private void _initBle() {
		bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, null);

	}

	/**
	 * 
	 * 查詢BLE韌體版本。
	 */
	public void queryBleVerision() {
		isUpdateMCU = false;
		setSchedule(QUERY_SOC_FW);

	}

	private void _queryBleSocVerision() {
		bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, queryBLEFWVersion());
	}

	/**
	 * 
	 * 查詢MCU韌體版本。
	 */
	public void queryMCUVerision() {
		isUpdateMCU = true;
		setSchedule(QUERY_MCU_FW);
	}

	private void _queryMCUVerision() {
		bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, queryMCUFWVersion());
	}

	private boolean isUpdateMCU = false;

	/**
	 * 
	 * 取得BLE MCU之設備名稱。
	 */
	public void getDigitalNoteName() {
		setSchedule(GET_DEVICE_NAME);
	}

	private void _getDeviceName() {
		bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, getDeviceNameCommand());
	}

	private String deviceName = "";

	public String getNoteName() {
		return bleService.getDviceName();
	}

	/**
	 * 
	 * 設定BLE MCU的設備名稱。
	 * 
	 * @param DeviceName
	 */
	public void setDigitalNoteName(String DeviceName) {
		deviceName = DeviceName;
		setSchedule(SET_DEVICE_NAME);
	}

	public void setA5DigitalNoteName(String DeviceName) {
		deviceName = DeviceName;
		setSchedule(SET_DEVICE_NAME);
	}

	private void _setDeviceName() {
		status = "BLE_MODE_SET_NAME";
		ArrayList<byte[]> deviceNameAy = setDeviceNamePacket(deviceName);
		if (deviceNameAy.size() != 0) {
			for (byte[] devicename : deviceNameAy) {
				bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, devicename);

				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			mHandler.obtainMessage(SET_DEVICE_NAME_STATUS, 1, 0).sendToTarget();
		}
	}

	/**
	 * 
	 * 要求MCU當UPLOAD 檔案結束後，有做CRC校驗，檔案正確後會由MCU實行刪除數位筆記中檔案資料的動作。
	 */
	public void crcCheckSuccessDeleteFile() {
		setSchedule(CRC_SUCCESS);
	}

	private void _crcCheckSuccessDeleteFile() {
		bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, transferFileComplete());
		removeSchedule();
		_runSchedule();
	}

	/**
	 * 
	 * 要求MCU當UPLOAD 檔案結束後，有做CRC校驗，傳輸有誤時會由MCU實行重新傳送動作。
	 */
	public void crcCheckFail() {
		setSchedule(CRC_FAIL);
	}

	private void _crcCheckFail() {
		bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, transferFileFail());
		removeSchedule();
		_runSchedule();
	}

	/**
	 * 數位記事本在上傳檔案傳送時，看手機端接收進度。
	 */
	public void setUploadFileStatus() {
		setSchedule(SET_ON_UPLOAD_MODEL_STATUS);
	}

	private void _setUploadFileStatus() {
		isOnUploadStatus = true;
		isOnuploadStatusStartSchedule = true;
	}

	private boolean isOnUploadStatus = false;
	private boolean isOnuploadStatusStartSchedule = false;
	private CRC32 crc;

	public void removeUploadFileStatus() {
		setSchedule(REOMVE_ON_UPLOAD_MODEL_STATUS);
	}

	private void _removeUploadFileStatus() {
		isOnUploadStatus = false;
		isOnuploadStatusStartSchedule = false;
		if (onUploadTimer != null) {
			onUploadTimer.cancel();
			onUploadTimer.purge();
		}
	}

	private int mSeconds = -1;

	/**
	 * 
	 * 要求BLE MCU設定時間。
	 * 
	 * @param seconds
	 *            給時間的秒數，32位元 (System Time)
	 */
	public void setDigitalNoteTime(int seconds) {

		if (seconds >= 0) {
			status = "BLE_MODE_SET_TIME";
			mSeconds = seconds;
			setSchedule(SET_DATE);
		} else {
			mHandler.obtainMessage(SET_DEVICE_TIME, 1, 0).sendToTarget();
		}
	}

	private void _setDeviceDate(int seconds) {
		bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, syncDateTime(seconds));
	}

	/**
	 * 
	 * 要求取得BLE MCU內部的時間
	 */

	public void getDigitalNoteDate() {
		setSchedule(GET_DATE);
	}

	private void _getDeviceDate() {
		bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, queryDeviceTime());
	}

	/**
	 * 
	 * 要求BLE MCU當前機內有多少可傳輸之檔案 。
	 */
	public void queryFileCount() {
		setSchedule(QUERY_FILE_COUNT);
	}

	private void _queryFileCount() {
		bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, requestDiscoveryFilecount());
	}

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	public void askOldestFileTransfer() {
		_askOldestFileTransfer();
	}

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
	 * 
	 * 要求BLE MCU當前機內最新的一個檔案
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
	 * 數位記事最新傳輸檔案的檔案大小 。
	 */
	public void getNewestTransferFileTotalSize() {
		setSchedule(GET_NEWEST_FILE_TOTAL_SIZE);
	}

	private void _getNewestTransferFileTotalSize() {
		bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, actionNewestDataTranfer());
		removeSchedule();
		_runSchedule();
	}

	/**
	 * 數位記事取得最舊傳輸檔案的檔案大小 。
	 */
	public void getOldestTransferFileTotalSize() {
		setSchedule(GET_OLDEST_FILE_TOTAL_SIZE);
	}

	private void _getOldestTransferFileTotalSize() {
		bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, actionDataTranfer());
		removeSchedule();
		_runSchedule();
	}

	private boolean isStopTransfer = false;

	/**
	 * 要求BLE MCU停止傳輸檔案。
	 */
	public void stopDigitalNoteTransferFile() {
		isStopTransfer = true;
		bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, stopTransferFile());
		removeSchedule();
		_runSchedule();
	}

	private String setFileEncryptionKey = "";

	/**
	 * 要求BLE MCU 對數位記事機內檔案做加密功能。
	 * 
	 * @param key
	 */
	public void setFileEncryptionWithKey(String key) {
		setFileEncryptionKey = key;
		setSchedule(SET_FILE_ENCRYPTION);
	}

	private void _setFileEncryptionWithKey() {
		ArrayList<byte[]> theKey = setFileEncryptionPacket(setFileEncryptionKey);
		if (theKey.size() != 0) {
			for (byte[] setKey : theKey) {
				bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, setKey);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			mHandler.obtainMessage(SET_FILE_ENCRYPTION_FAIL, 1, 0).sendToTarget();
		}
	}

	private String removeFileEncryptionKey = "";

	/**
	 * 要求BLE MCU 對數位記事機內檔案做移除加密功能。
	 * 
	 * @param key
	 */
	public void removeFileEncryptionWithKey(String key) {
		removeFileEncryptionKey = key;
		setSchedule(REMOVE_FILE_ENCRYPTION);
	}

	private void _removeFileEncryptionWithKey() {
		ArrayList<byte[]> theKey = removeFileEncryptionPacket(removeFileEncryptionKey);
		if (theKey.size() != 0) {
			for (byte[] key : theKey) {
				bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, key);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			mHandler.obtainMessage(SET_FILE_ENCRYPTION_FAIL, 1, 0).sendToTarget();
		}
	}

	/**
	 * 要求MCU回報數位記事本檔案加密狀態
	 */
	public void queryFileEncryptionStatus() {
		setSchedule(QUERY_FILE_ENCRYPTION_STATUS);
	}

	private void _queryFileEncryptionStatus() {
		bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, requestDiscoveryFileEncryptionStatus());
	}

	private String verifyFileEncryptionKey = "";

	/**
	 * 要求MCU驗證數位記事本檔案加密金鑰
	 * 
	 * @param key
	 */
	public void verifyFileEncryptionByKey(String key) {
		verifyFileEncryptionKey = key;
		setSchedule(VERIFY_FILE_ENCRYPTION);
	}

	private void _verifyFileEncryptionByKey() {
		ArrayList<byte[]> theKey = verifyFileEncryptionPacket(verifyFileEncryptionKey);
		if (theKey.size() != 0) {
			for (byte[] key : theKey) {
				bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, key);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			mHandler.obtainMessage(SET_FILE_ENCRYPTION_FAIL, 1, 0).sendToTarget();
		}
	}

	/**
	 * 要求MCU回報數位記事本SN Number
	 */
	public void querySNnumber() {
		setSchedule(QUERY_SN_NUMBER);
	}

	private void _querySNnumber() {
		bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, querySNnumberPacket());
	}
	
	/**
	 * 要求取得當前page code
	 */
	public void readPageCode(){
		setSchedule(QUERY_PAGE_CODE);
	}
	/**
	 * 要求取得當前page code
	 * @param delayMillis 設定要delay幾毫秒執行
	 */
	public void readPageCodeAfterDelay(int delayMillis){
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				setSchedule(QUERY_PAGE_CODE);
			}
			
		}, delayMillis);
		
	}
	
	private void _readPageCode(){
		bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, queryPageCodePacket());
	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dalnolio.btLE.ACTION_GATT_CONNECTING");
		intentFilter.addAction("com.dalnolio.btLE.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.dalnolio.btLE.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.dalnolio.btLE.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.dalnolio.btLE.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.dalnolio.btLE.DEVICE_INFORMATION");
		intentFilter.addAction("com.dalnolio.btLE.BATTERY_UPDATE");
		intentFilter.addAction("com.dalnolio.btLE.COMMAND_NOTIFY");

		intentFilter.addAction("com.dalnolio.btLE.NOTIFY_REAL_TIME");
		intentFilter.addAction("com.dalnolio.btLE.NOTIFY_UPLOAD");
		intentFilter.addAction("com.dalnolio.btLE.NOTIFY_REAL_TIME_STOP");
		intentFilter.addAction("com.dalnolio.btLE.NOTIFY_UPLOAD_STOP");

		intentFilter.addAction("com.dalnolio.btLE.NOTIFY_DATA_UPLOAD");

		intentFilter.addAction("com.dalnolio.btLE.ACTION_GATT_SERVICES_READY");
		intentFilter.addAction("com.dalnolio.btLE.ACTION_GATT_SEND_COMPLETE");
		intentFilter.addAction("com.dalnolio.btLE.ACTION_GATT_SEND_SIZE");
		intentFilter.addAction("com.dalnolio.btLE.ACTION_GATT_SEND_FAIL");
		return intentFilter;
	}

	public final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			ULog.i(this, "intent.getAction = " + intent.getAction());

			switch (intent.getAction()) {
			case "com.dalnolio.btLE.ACTION_GATT_SERVICES_DISCOVERED":
				mHandler.sendEmptyMessage(ACTION_GATT_SERVICES_DISCOVERED);
				isDeviceStatus = true;
				break;
			case "com.dalnolio.btLE.ACTION_GATT_CONNECTED":
				if (bleService != null) {
					if (!isConnect) {
						bleService.discoverService();
					}
				}
				isConnect = true;
				try {
					if (!scheduleThread.isAlive()) {
						scheduleThread.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				mHandler.sendEmptyMessage(ACTION_GATT_CONNECTED);
				isDeviceStatus = true;
				break;
			case "com.dalnolio.btLE.ACTION_GATT_DISCONNECTED":
				if (onUploadTimer != null) {
					onUploadTimer.cancel();
					onUploadTimer.purge();
				}
				isConnect = false;
				scheduleThread.isAlive();
				mHandler.sendEmptyMessage(ACTION_GATT_DISCONNECTED);
				isDeviceStatus = false;
				break;
			case "com.dalnolio.btLE.ACTION_DATA_AVAILABLE":
				byte[] data = intent.getByteArrayExtra("com.dalnolio.btLE.EXTRA_DATA");
				parsingBleData(data, discoverPoint);
				mHandler.sendEmptyMessage(ACTION_DATA_AVAILABLE);
				break;
			case "com.dalnolio.btLE.COMMAND_NOTIFY":
				byte[] commandResp = intent.getByteArrayExtra("com.dalnolio.btLE.EXTRA_DATA");
				ULog.i(this, "Command");
				parsingCommand(commandResp);
				break;
			case "com.dalnolio.btLE.NOTIFY_REAL_TIME":
				status = "ASK_REAL_TIME";
				ULog.i(this, "START_REAL_TIME");
				bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, switchModeToRealTime());
				break;
			case "com.dalnolio.btLE.NOTIFY_UPLOAD":
				status = "ASK_UPLOAD";
				bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, switchModeToUpload());
				ULog.i(this, "NOTIFY_UPLOAD -- status = " + status);
				break;
			case "com.dalnolio.btLE.NOTIFY_REAL_TIME_STOP":
				ULog.i(this, "NOTIFY_REAL_TIME_STOP");
				discoverPoint.clear();
				mode = "NO DEFINE MODE";
				removeSchedule();
				_runSchedule();
				break;
			case "com.dalnolio.btLE.NOTIFY_UPLOAD_STOP":
				ULog.i(this, "NOTIFY_UPLOAD_STOP");
				mode = "NO DEFINE MODE";
				removeSchedule();
				_runSchedule();
				break;
			case "com.dalnolio.btLE.NOTIFY_DATA_UPLOAD":

				byte[] dataUpload = intent.getByteArrayExtra("com.dalnolio.btLE.EXTRA_DATA");
				try {
					crcbyteStream.write(dataUpload);
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (isOnUploadStatus) {

					speedOfUploadFileStr = toHexadecimal(dataUpload) + speedOfUploadFileStr;

					if (speedOfUploadFileStr != null) {
						uploadStatus.setSpeedOfUploadFileStr(speedOfUploadFileStr);
					}
					uploadStatus.setTotalSizeOfUploadFile(totalSizeOfUploadFile);
					if (isOnuploadStatusStartSchedule) {
						onUploadTimer.schedule(uploadStatus, 0, 1000);
						isOnuploadStatusStartSchedule = false;
					}
				}

				break;

			case "com.dalnolio.btLE.DEVICE_INFORMATION":
				deviceInfo = bleService.getDeviceInformation();
				mHandler.sendEmptyMessage(DEVICE_INFORMATION);
				break;
			case "com.dalnolio.btLE.ACTION_GATT_SEND_COMPLETE":
				ULog.i(this, "ACTION_GATT_SEND_COMPLETE");
				mHandler.sendEmptyMessage(ACTION_FW_UPDATE_PROCESSING);
				bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, firmwareFileEnd());
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
				bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, setCRCPacket(CRCCheck));
				break;
			case "com.dalnolio.btLE.ACTION_GATT_SEND_SIZE":
				upLoadTransferCount = intent.getIntExtra("com.dalnolio.btLE.EXTRA_DATA", 1) + 1;
				mHandler.sendEmptyMessage(ACTION_GATT_SEND_SIZE);
				break;
			case "com.dalnolio.btLE.ACTION_GATT_SEND_FAIL":
				mHandler.sendEmptyMessage(ACTION_GATT_SEND_FAIL);
				digitalNoteDisconnect();
				break;
			}
		}
	};
	private byte[] mbyte;
	private static int frameCount = 0;

	public void parsingBleData(byte[] byteArrayExtra, ArrayList<DigitalNotePoint> discoverPoint) {
		mbyte = byteArrayExtra;
		this.discoverPoint = discoverPoint;
		switch (mbyte[0]) {
		case 0x11:
			if (6 == mbyte[1]) {
				frameCount++;
				parsingRealData(2);
			} else if (12 == mbyte[1]) {
				frameCount += 2;
				parsingRealData(2);
				parsingRealData(8);
			} else if (18 == mbyte[1]) {
				frameCount += 3;
				parsingRealData(2);
				parsingRealData(8);
				parsingRealData(14);
			}
			break;
		}
	}

	private void parsingRealData(int offset) {

		discoverPoint.add(new DigitalNotePoint(new IntegerCompute(mbyte).getIntValue(18, offset + 0).intValue(), new IntegerCompute(mbyte).getIntValue(18,
				offset + 2).intValue(), new IntegerCompute(mbyte).getIntValue(18, offset + 4).intValue()));
		callback.getRealTimeXYP(new IntegerCompute(mbyte).getIntValue(18, offset + 0), new IntegerCompute(mbyte).getIntValue(18, offset + 2),
				new IntegerCompute(mbyte).getIntValue(18, offset + 4));
	}

	public class onUploadStatus extends TimerTask {
		public String getSpeedOfUploadFileStr() {
			return speedOfUploadFileStr;
		}

		public void setSpeedOfUploadFileStr(String speedOfUploadFileStr) {
			this.mSpeedOfUploadFileStr = speedOfUploadFileStr;
		}

		public int getTotalSizeOfUploadFile() {
			return totalSizeOfUploadFile;
		}

		public void setTotalSizeOfUploadFile(int totalSizeOfUploadFile) {
			this.mTotalSizeOfUploadFile = totalSizeOfUploadFile;
		}

		private int mUseTime = 0;
		private String mSpeedOfUploadFileStr;
		private float mSpeedOfUploadFile = 0;
		private float mTotalSizeOfUploadFile;
		private float mPercentageOfUploadFile = 0;

		public onUploadStatus(String speedOfUploadFileStr, int totalSizeOfUploadFile) {
			this.mSpeedOfUploadFileStr = speedOfUploadFileStr;
			this.mTotalSizeOfUploadFile = totalSizeOfUploadFile;
		}

		public onUploadStatus() {

		}

		@Override
		public void run() {

			mSpeedOfUploadFile = mSpeedOfUploadFileStr.length() / 2;
			
			if (mTotalSizeOfUploadFile > 0 && mSpeedOfUploadFile > 0) {
				mPercentageOfUploadFile = (float) (mUseTime * 100.0) / (float) (mTotalSizeOfUploadFile / 3.0 / mSpeedOfUploadFile);
			}
			
			if (mTotalSizeOfUploadFile > 0) {
				if (mPercentageOfUploadFile > 90) {
					mPercentageOfUploadFile = 90;
				}
				callback.onUploadStatusNotify(mSpeedOfUploadFile, (int) mPercentageOfUploadFile, mTotalSizeOfUploadFile);
			} else {
				callback.onUploadStatusNotify(mSpeedOfUploadFile, -1, -1);
			}
			
			mUseTime++;
			mSpeedOfUploadFileStr = "";
			speedOfUploadFileStr = "";
		}
	}

	private onUploadStatus uploadStatus;
	public static String speedOfUploadFileStr;
	private int totalSizeOfUploadFile = 0;

	private String toHexadecimal(byte[] digest) {
		String hash = "";
		for (byte aux : digest) {
			int b = aux & 0xff;
			if (Integer.toHexString(b).length() == 1)
				hash += "0";
			hash += Integer.toHexString(b);
		}
		return hash;
	}

	private int upLoadTransferCount = 0;
	private DeviceInformation deviceInfo;

	public ArrayList<DigitalNotePoint> getNewestPointArray() {
		ArrayList<DigitalNotePoint> userPoint = new ArrayList<DigitalNotePoint>();
		userPoint = (ArrayList<DigitalNotePoint>) discoverPoint.clone();
		userPoint.isEmpty();
		discoverPoint.clear();
		return userPoint;
	}

	public void getBatteryStatus() {
		setSchedule(GET_BATTERY_STATE);
	}

	private void _getBatteryStatus() {
		bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, getBatteryState());
	}

	/**
	 * 要求BLE MCU重置硬體
	 */
	public void resetHardware() {
		setSchedule(RESET_HARDWARE);
	}

	private void _resetHardware() {
		status = "BLE_MODE_RESET_HARDWARE";
		bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, resetHardwarePacket());
	}

	/**
	 * 要求BLE MCU 重置機器為原始設定值
	 */
	public void resetFactory() {
		setSchedule(RESET_FACTORY);
	}

	private void _resetFactory() {
		status = "BLE_MODE_RESET_FACTORY";
		bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, resetFactoryPacket());
	}

	/**
	 * 中斷與數位記事本的藍芽連線
	 */

	public void digitalNoteDisconnect() {

		bleService.disconnect();
	}

	private static String intToHexString(int n, int len) {
		len = len << 1;
		String hexString = Integer.toHexString(n);
		// 前補0
		int b = len - hexString.length();
		if (b > 0) {
			for (int i = 0; i < b; i++) {
				hexString = "0" + hexString;
			}
			return hexString;
		}
		return hexString;
	}

	private String getInteger(byte[] input, int index, int len) {
		String hex = toHexadecimal(input);
		String s1 = hex.substring(2 * index + len * 2 - 2, 2 * index + len * 2);
		String s2 = hex.substring(2 * index + len * 2 - 4, 2 * index + len * 2 - 2);
		String s3 = hex.substring(2 * index + len * 2 - 6, 2 * index + len * 2 - 4);
		String s4 = hex.substring(2 * index + len * 2 - 8, 2 * index + len * 2 - 6);
		String temp = s1 + s2 + s3 + s4;
		return temp + "";
	}

	private void parsingCommand(byte[] data) {
		for (byte s : data) {
			ULog.i(this, "get command 0x" + String.format("%02X", s)); //$NON-NLS-1$
		}
		/**  Button Effect */
		if (data[0] == 0x2e || data[0] == 0x45 || data[0] == 0x44) { // "."
			callback.getButtonCallback(toHexadecimal(data));
		}
		
		// "#"
		else if (data[0] == 0x23 && data[1] == 0x01) {
			ULog.i(this, "Status = " + status);
			ULog.i(this, "Mode = " + mode);

			if (data[2] == 0x00) {
				if (status.equals("ASK_REAL_TIME")) {
					mode = "REAL TIME MODE";
					status = "PENDING";
					mHandler.sendEmptyMessage(SET_REAL_TIME_MODEL);
					removeSchedule();
					_runSchedule();
				} else if (status.equals("ASK_UPLOAD")) {
					mode = "UPLOAD MODE";
					status = "PENDING";
					mHandler.sendEmptyMessage(SET_UPLOAD_MODEL);
					removeSchedule();
					_runSchedule();
				} else if (status.equals("ASK_STOP_TRANSFER_FILE")) {
					if (onUploadTimer != null) {
						onUploadTimer.cancel();
						onUploadTimer.purge();
					}
					mode = "UPLOAD MODE";
					status = "PENDING";
					removeSchedule();
					_runSchedule();
				} else if (status.equals("BLE_MODE_SENDING_DATA")) {
					bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, firmwareFileStart());
					status = "BLE_MODE_TRANSFER_DUMMY_DATA";
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						e.printStackTrace();
					}
					bleService.writeCharacteristic(SERVICE_UPLOAD, CHARACTERISTIC_UPLOAD_WRITE, fileUploadData);
				} else if (status.equals("BLE_MODE_SET_TIME")) {
					status = "PENDING";
					mHandler.obtainMessage(SET_DEVICE_TIME, 0, 0).sendToTarget();
					removeSchedule();
					_runSchedule();
				} else if (status.equals("BLE_MODE_RESET_USER_INFORMATION")) {
					status = "PENDING";
					mHandler.obtainMessage(RESET_USER_INFO_RESULT, 0, 0).sendToTarget();
					removeSchedule();
					_runSchedule();
				} else if (status.equals("BLE_MODE_RESET_FACTORY")) {
					status = "PENDING";
					mHandler.obtainMessage(RESET_FACTORY_RESULT, 0, 0).sendToTarget();
					removeSchedule();
					_runSchedule();
				} else if (status.equals("BLE_MODE_RESET_HARDWARE")) {
					status = "PENDING";
					mHandler.obtainMessage(RESET_HARDWARE_RESULT, 0, 0).sendToTarget();
					removeSchedule();
					_runSchedule();
				} else if (status.equals("BLE_MODE_FORMAT_MEMORY")) {
					status = "PENDING";
					mHandler.obtainMessage(FORMAT_MEMORY_RESULT, 0, 0).sendToTarget();
					removeSchedule();
					_runSchedule();
				} else if (status.equals("BLE_MODE_SET_NAME")) {
					status = "PENDING";
					mHandler.obtainMessage(SET_DEVICE_NAME_STATUS, 0, 0).sendToTarget();
					removeSchedule();
					_runSchedule();
				} else if (status.equals("BLE_MODE_ASK_Ble_SoC_MODE")) {
					status = "PENDING";
					mHandler.obtainMessage(ACTION_GATT_BLE_SOC_MODE, 0, 0).sendToTarget();
					isConnect = false;
					scheduleThread.interrupt();
					removeSchedule();
					_runSchedule();
				} else if (status.equals("BLE_MODE_ASK_CONNECTION_CONFIRM")) {
					status = "PENDING";
					bleService.queryDeviceInfo();
					new Thread(new Runnable() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(CONNECTION_CONFIRM_COMPLETE);
						}

					}).start();

				}
			} else {
				if (status.equals("ASK_REAL_TIME")) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						e.printStackTrace();
					}

					setRealTimeMode();
				} else if (status.equals("ASK_UPLOAD")) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						e.printStackTrace();
					}
					removeSchedule();
					_runSchedule();
				} else if (status.equals("BLE_MODE_SENDING_DATA")) {
					status = "PENDING";
					mHandler.sendEmptyMessage(ASK_OTA_MODE_FAIL);
					removeSchedule();
					_runSchedule();
				} else if (status.equals("BLE_MODE_SET_TIME")) {
					mHandler.obtainMessage(SET_DEVICE_TIME, 1, 0).sendToTarget();
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						e.printStackTrace();
					}

					_runSchedule();
				} else if (status.equals("ASK_OLDELST")) {
					mHandler.sendEmptyMessage(NO_FILE_TO_TRANSFER);
					status = "PENDING";
					removeSchedule();
					_runSchedule();
				} else if (status.equals("ASK_NEWELST")) {
					mHandler.sendEmptyMessage(NO_FILE_TO_TRANSFER);
					status = "PENDING";
					removeSchedule();
					_runSchedule();
				} else if (status.equals("BLE_MODE_RESET_USER_INFORMATION")) {
					status = "PENDING";
					mHandler.obtainMessage(RESET_USER_INFO_RESULT, 1, 0).sendToTarget();
					removeSchedule();
					_runSchedule();
				} else if (status.equals("BLE_MODE_RESET_FACTORY")) {
					status = "PENDING";
					mHandler.obtainMessage(RESET_FACTORY_RESULT, 1, 0).sendToTarget();
					removeSchedule();
					_runSchedule();
				} else if (status.equals("BLE_MODE_RESET_HARDWARE")) {
					status = "PENDING";
					mHandler.obtainMessage(RESET_HARDWARE_RESULT, 1, 0).sendToTarget();
					removeSchedule();
					_runSchedule();
				} else if (status.equals("BLE_MODE_FORMAT_MEMORY")) {
					status = "PENDING";
					mHandler.obtainMessage(FORMAT_MEMORY_RESULT, 1, 0).sendToTarget();
					removeSchedule();
					_runSchedule();
				} else if (status.equals("BLE_MODE_SET_NAME")) {
					mHandler.obtainMessage(SET_DEVICE_NAME_STATUS, 1, 0).sendToTarget();
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						e.printStackTrace();
					}
					_runSchedule();
				} else if (status.equals("BLE_MODE_ASK_Ble_SoC_MODE")) {
					status = "PENDING";
					mHandler.obtainMessage(ACTION_GATT_BLE_SOC_MODE, 1, 0).sendToTarget();
					removeSchedule();
					_runSchedule();
				}
			}
		} else if (data[0] == 0x32 && data[1] == 0x02) {
			int fileCount = ((data[2] & 0xff) + (data[3] << 8)) & 0xffff;
			ULog.i(this, "fileCount = " + fileCount);
			mHandler.obtainMessage(FILE_COUNT_NOTIFY, fileCount, 0).sendToTarget();
			removeSchedule();
			_runSchedule();
		} else if (data[0] == (byte) 0xc4 && data[1] == 0x05) {
			// 不處理此指令
		} else if (data[0] == (byte) 0xcb && data[1] == 0x01) {
			mHandler.sendEmptyMessage(REAL_TIME_NEWPAGE);
		} else if (data[0] == 0x36 && data[1] == 0x08) {
			status = "PENDING";
			transferSize = Long.parseLong(getInteger(data, 2, 4), 16);
			long dateTime = Long.parseLong(getInteger(data, 6, 4), 16);

			totalSizeOfUploadFile = (int) transferSize;
			mHandler.obtainMessage(QUERY_FILE_SIZE, transferSize).sendToTarget();
			mHandler.obtainMessage(QUERY_FILE_DATE_TIME, dateTime + "").sendToTarget();
		} else if (data[0] == (byte) 0xcd && data[1] == 0x06) {
			bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, appReady());
		} else if (data[0] == 0x37 && data[1] == 0x01) {
			if (data[2] == (byte) 0xbe) {
				crc = new CRC32();
				startTime = System.currentTimeMillis();
				uploadStatus = new onUploadStatus();
				if (isOnUploadStatus) {
					onUploadTimer = new Timer();
				}
				status = "TRANSFER_FILE";
				transferCount = 0;
				startTransferTime = System.currentTimeMillis() - 1;
			} else if (data[2] == (byte) 0xed) {
				
				isOnUploadStatus = false;
				isOnuploadStatusStartSchedule = false;
				endTime = System.currentTimeMillis();
				crcbyteStream.toByteArray();
				callback.onUploadStatusResult((double) (totalSizeOfUploadFile / (double) 1024),
						(float) ((double) (endTime - startTime) / (double) 1000),
						(float) (totalSizeOfUploadFile / (double) 1024) / (float) ((double) (endTime - startTime) / (double) 1000));

				if (onUploadTimer != null) {
					onUploadTimer.cancel();
					onUploadTimer.purge();
				}
				
				if (totalSizeOfUploadFile > 0) {
					callback.onUploadStatusNotify(0, 100, totalSizeOfUploadFile);
				}
				status = "PENDING";
				ULog.i(this, "END = " + System.currentTimeMillis());
			}
		} else if (data[0] == 0x38 && data[1] == 0x04) {
			String deviceCRC = getInteger(data, 2, 4);
			byte[] result = crcbyteStream.toByteArray();
			crc.update(result);
			long crcValue = crc.getValue();

			if (intToHexString((int) crcValue, 4).equals(deviceCRC)) {
				ULog.i(this, "CRC Check OK");
				Decopression decom = new Decopression(result);
				decom.Decompress();

				mHandler.obtainMessage(FILE_TRANSFER_COMPLETE, 1, 0).sendToTarget();
				callback.uploadModelwithPointArray(Decopression.getRawX(), Decopression.getRawY(), Decopression.getRawPre(), Decopression.getXYP_len());
			} else {
				ULog.i(this, "CRC Check FAIL");
				mHandler.obtainMessage(FILE_TRANSFER_COMPLETE, 0, 0).sendToTarget();
			}
			crcbyteStream.reset();
			transferCount = 0;
			transferData = null;
			removeSchedule();
			_runSchedule();
		} else if (data[0] == (byte) 0xd3 && data[1] == 0x01) {
			if (data[2] == 0x00) {
				status = "PENDING";
				removeSchedule();
				_runSchedule();
				mHandler.sendEmptyMessage(ACTION_GATT_SEND_COMPLETE);
				upLoadTransferCount = 0;
			} else {
				bleService.stopBigFileTransfer();
				mHandler.sendEmptyMessage(ACTION_GATT_SEND_FAIL);
				removeSchedule();
				_runSchedule();
			}

		} else if (data[0] == 0x2d && data[1] == 0x04) {

			int date = Integer.parseInt(toHexadecimal(data).substring(10, 12) + toHexadecimal(data).substring(8, 10)
					+ toHexadecimal(data).substring(6, 8) + toHexadecimal(data).substring(4, 6), 16);
			mHandler.obtainMessage(DEVICE_TIME_NOTIFY, 0, 0, date).sendToTarget();
			removeSchedule();
			_runSchedule();
		} else if (data[0] == 0x2c) {
			if (data[data.length - 1] == 10) {
				int sum = 0;
				for (byte[] b : deviceNameByte) {
					sum += b.length;
				}
				byte[] allbyte = new byte[sum];

				System.arraycopy(deviceNameByte.get(0), 0, allbyte, 0, deviceNameByte.get(0).length);
				if (deviceNameByte.size() > 1) {
					System.arraycopy(deviceNameByte.get(1), 0, allbyte, deviceNameByte.get(0).length, deviceNameByte.get(1).length);
				}

				byte[] name = new byte[sum - 1];
				System.arraycopy(allbyte, 0, name, 0, name.length);
				try {
					deviceName = new String(name, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				mHandler.sendEmptyMessage(ACTION_GET_DEVICE_NAME);
				removeSchedule();
				_runSchedule();
				isDeviceName = false;
				return;
			}
			deviceName = new String(subBytes(data, 2, data.length - 2));
			mHandler.sendEmptyMessage(ACTION_GET_DEVICE_NAME);
			removeSchedule();
			_runSchedule();
			isDeviceName = false;
		} else if (data[0] == 0x28) { // 0x28
			if (isUpdateMCU) {
				String mcuVersion = new String(subBytes(data, 2, data.length - 2));
				mHandler.obtainMessage(MCU_VERSION, mcuVersion).sendToTarget();
			} else {
				String bleVersion = new String(subBytes(data, 2, data.length - 2));
				mHandler.obtainMessage(BLE_VERSION, bleVersion).sendToTarget();
			}
			removeSchedule();
			_runSchedule();
		} else if (data[0] == 0x2a && data[1] == 0x02) {
			mHandler.obtainMessage(BATTERY_STATE_UPDATE, data[2] & 0xff, data[3] & 0xff).sendToTarget();
			removeSchedule();
			_runSchedule();
		} else if (data[0] == (byte) 0xbf && data[1] == 0x08) {
			String deviceID = "";
			for (int i = 2; i < data.length; i++) {
				deviceID = deviceID + String.format("%02X", data[i]);
			}
			if (deviceInfo == null) {
				deviceInfo = bleService.getDeviceInformation();
			}
			deviceInfo.setDeviceID(deviceID);
			mHandler.sendEmptyMessage(DEVICE_INFORMATION);
		} else if (data[0] == 0x61) {

			if (data[2] == 1) {
				mHandler.obtainMessage(SET_FILE_ENCRYPTION_SUCCESS, 0, 0).sendToTarget();
			} else if (data[2] == 0) {
				mHandler.obtainMessage(SET_FILE_ENCRYPTION_FAIL, 1, 0).sendToTarget();
			}
			removeSchedule();
			_runSchedule();

		} else if (data[0] == (byte) 0x65) {

			if (data[2] == 1) {
				mHandler.obtainMessage(SET_FILE_ENCRYPTION_SUCCESS, 0, 0).sendToTarget();
			} else if (data[2] == 0) {
				mHandler.obtainMessage(SET_FILE_ENCRYPTION_FAIL, 1, 0).sendToTarget();
			}
			removeSchedule();
			_runSchedule();

		} else if (data[0] == (byte) 0x63) {
			if (data[2] == 1) {
				mHandler.obtainMessage(QUERY_FILE_ENCRYPTION_SUCCESS, 0, 0).sendToTarget();
			} else if (data[2] == 0) {
				mHandler.obtainMessage(QUERY_FILE_ENCRYPTION_FAIL, 1, 0).sendToTarget();
			}
			removeSchedule();
			_runSchedule();
		} else if (data[0] == (byte) 0x71) {
			
			try {
				byte[] snNumer = new byte[data.length - 2];
				
				System.arraycopy(data, 2, snNumer, 0, data.length - 2);
				
				deviceName = new String(snNumer, "UTF-8");
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			mHandler.obtainMessage(GET_SN_NUMBER, deviceName).sendToTarget();
		} else if (data[0] == (byte) 0x77) {
			if (data[2] == 1) {
				mHandler.obtainMessage(QUERY_USB_STATES, 0, 0).sendToTarget();
			} else if (data[2] == 0) {
				mHandler.obtainMessage(QUERY_USB_STATES, 1, 0).sendToTarget();
			}
		} else if (data[0] == (byte) 0x3a) {
			int pageNumber = 0;
			pageNumber = (int)(data[2] & 0xff);
				
			mHandler.obtainMessage(QUERY_PAGE_CODE_RESULT, 1, 0,pageNumber).sendToTarget();
		}
	}

	private void runOnUiThread(Runnable runnable) {
	}

	public static byte[] subBytes(byte[] src, int begin, int count) {
		byte[] bs = new byte[count];
		for (int i = begin; i < begin + count; i++)
			bs[i - begin] = src[i];
		return bs;
	}

	private ArrayList<byte[]> deviceNameByte = null;
	private boolean isDeviceName = false;

	private int Hex2Oct(int hex) {
		int ret = hex / 16;
		ret = ret * 10;
		ret = ret + hex % 16;
		return ret;
	}

	private int countCRC(byte[] dataTransfer) {
		CRC32 crc = new CRC32();
		if (dataTransfer == null) {
			return 0;
		} else {
			crc.update(dataTransfer);
		}
		return (int) crc.getValue();
	}

	private final String SET_RT_MODE = "SET_REALTIME";
	private final String SET_UP_MODE = "SET_UPLOAD";
	private final String DISABLE_RT = "DISABLE_RT";
	private final String DISABLE_UP = "DISABLE_UP";
	private final String GET_DEVICE_INFO = "GET_DEVICE_INFO";
	private final String MCU_UPDATE = "MCU_UPDATE";
	private final String SET_BLE_SoC_MODE = "SET_BLE_SoC_MODE";
	private final String SET_DEVICE_NAME = "SET_DEVICE_NAME";
	private final String SET_DATE = "SET_DATE";
	private final String GET_DATE = "GET_DATE";
	private final String GET_DEVICE_NAME = "GET_DEVICE_NAME";
	private final String QUERY_SOC_FW = "QUERY_SOC_FW";
	private final String QUERY_MCU_FW = "QUERY_MCU_FW";
	private final String QUERY_BOTH_FW = "QUERY_BOTH_FW";
	private final String GET_BATTERY_STATE = "GET_BATTERY_STATE";
	private final String QUERY_FILE_COUNT = "QUERY_FILE_COUNT";
	private final String ASK_OLDEST_FILE = "ASK_OLDEST_FILE";
	private final String ASK_NEWEST_FILE = "ASK_NEWEST_FILE";
	private final String STOP_FILE_TRANSFER = "STOP_FILE_TRANSFER";
	private final String RESET_USER_INFORMATION = "RESET_USER_INFORMATION";
	private final String RESET_HARDWARE = "RESET_HARDWARE";
	private final String RESET_FACTORY = "RESET_FACTORY";
	private final String FORMAT_MEMORY = "FORMAT_MEMORY";
	private final String SET_FILE_ENCRYPTION = "SET_FILE_ENCRYPTION";
	private final String REMOVE_FILE_ENCRYPTION = "REMOVE_FILE_ENCRYPTION";
	private final String VERIFY_FILE_ENCRYPTION = "VERIFY_FILE_ENCRYPTION";
	private final String QUERY_FILE_ENCRYPTION_STATUS = "QUERY_FILE_ENCRYPTION_STATUS";
	private final String SET_ON_UPLOAD_MODEL_STATUS = "SET_ON_UPLOAD_MODEL_STATUS";
	private final String REOMVE_ON_UPLOAD_MODEL_STATUS = "REOMVE_ON_UPLOAD_MODEL_STATUS";
	private final String CRC_SUCCESS = "CRC_SUCCESS";
	private final String CRC_FAIL = "CRC_FAIL";
	private final String GET_NEWEST_FILE_TOTAL_SIZE = "GET_NEWEST_FILE_TOTAL_SIZE";
	private final String GET_OLDEST_FILE_TOTAL_SIZE = "GET_OLDEST_FILE_TOTAL_SIZE";
	private final String QUERY_SN_NUMBER = "QUERY_SN_NUMBER";
	private final String SET_ENABLE_USB = "SET_ENABLE_USB";
	private final String QUERY_USB = "QUERY_USB";
	private final String INIT_BLE_SERVICE = "INIT_BLE_SERVICE";
	private final String QUERY_PAGE_CODE = "QUERY_PAGE_CODE";

	private ArrayList<String> schedule = new ArrayList<String>();

	private void setSchedule(String schedule) {

		ULog.i(this, "Add Schedule " + schedule);
		ULog.i(this, "schedule.size() = " + this.schedule.size());
		this.schedule.add(schedule);
		if (this.schedule.size() == 1) {
			_runSchedule();
		}
	}

	private void _runSchedule() {
		ULog.i(this, "_runSchedule.size() = " + schedule.size());
		String action = null;
		try {
			action = schedule.get(0);
			ULog.i("AA", System.currentTimeMillis() + " , action = " + action);
			if (action.equals(SET_RT_MODE)) {
				_setRealTimeMode();
			} else if (action.equals(SET_UP_MODE)) {
				_setUploadMode();
			} else if (action.equals(RESET_FACTORY)) {
				_resetFactory();
			} else if (action.equals(RESET_HARDWARE)) {
				_resetHardware();
			} else if (action.equals(SET_DATE)) {
				if (mSeconds == -1) {
					mSeconds = (int) System.currentTimeMillis() / 1000;
				}
				_setDeviceDate(mSeconds);
			} else if (action.equals(GET_DATE)) {
				_getDeviceDate();
			} else if (action.equals(QUERY_SOC_FW)) {
				_queryBleSocVerision();
			} else if (action.equals(QUERY_MCU_FW)) {
				_queryMCUVerision();
			} else if (action.equals(GET_BATTERY_STATE)) {
				_getBatteryStatus();
			} else if (action.equals(SET_DEVICE_NAME)) {
				_setDeviceName();
			} else if (action.equals(GET_DEVICE_NAME)) {
				_getDeviceName();
			} else if (action.equals(QUERY_FILE_COUNT)) {
				_queryFileCount();
			} else if (action.equals(ASK_OLDEST_FILE)) {
				_askOldestFileTransfer();
			} else if (action.equals(ASK_NEWEST_FILE)) {
				_askNewestFileTransfer();
			} else if (action.equals(SET_FILE_ENCRYPTION)) {
				_setFileEncryptionWithKey();
			} else if (action.equals(REMOVE_FILE_ENCRYPTION)) {
				_removeFileEncryptionWithKey();
			} else if (action.equals(VERIFY_FILE_ENCRYPTION)) {
				_verifyFileEncryptionByKey();
			} else if (action.equals(QUERY_FILE_ENCRYPTION_STATUS)) {
				_queryFileEncryptionStatus();
			} else if (action.equals(SET_ON_UPLOAD_MODEL_STATUS)) {
				_setUploadFileStatus();
			} else if (action.equals(REOMVE_ON_UPLOAD_MODEL_STATUS)) {
				_removeUploadFileStatus();
			} else if (action.equals(CRC_SUCCESS)) {
				_crcCheckSuccessDeleteFile();
			} else if (action.equals(CRC_FAIL)) {
				_crcCheckFail();
			} else if (action.equals(GET_NEWEST_FILE_TOTAL_SIZE)) {
				_getNewestTransferFileTotalSize();
			} else if (action.equals(GET_OLDEST_FILE_TOTAL_SIZE)) {
				_getOldestTransferFileTotalSize();
			} else if (action.equals(QUERY_SN_NUMBER)) {
				_querySNnumber();
			} else if (action.equals(SET_ENABLE_USB)) {
				_setEnableUsb();
			} else if (action.equals(QUERY_USB)) {
				_queryUsb();
			} else if (action.equals(INIT_BLE_SERVICE)) {
				_initBle();
			}
			else if (action.equals(QUERY_PAGE_CODE)) {
				_readPageCode();
			}

		} catch (Exception e) {
			return;
		}
	}

	private String status = "PENDING";
	private String mode = "NO DEFINE MODE";
	private byte[] CRCCheck = null;

	private byte[] readFile(String address) {
		FileInputStream fin = null;
		byte[] result = null;
		try {
			File file = new File(address);
			fin = new FileInputStream(file);
			int length = fin.available();
			result = new byte[length];
			fin.read(result);
			fin.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (result == null) {
			return null;
		} else {
			ULog.i(this, "len = " + result.length);
			CRCCheck = int2byteArray(countCRC(result), 4);
			return result;
		}

	}

	private final String TYPE_DUMMY = "DUMMY_DATA";
	private final String TYPE_FWBIN = "FW_DATA";
	private long transferSize = 0;
	private ArrayList<byte[]> fileUploadData = null;

	private void transferDummyData(byte[] byteData, boolean isDummy) {

		if (isDummy) {
			fileUploadData = _parsingData(byteData, TYPE_DUMMY);
		} else {
			fileUploadData = _parsingData(byteData, TYPE_FWBIN);
		}
		transferSize = (20 * (fileUploadData.size() - 1)) + fileUploadData.get(fileUploadData.size() - 1).length;
		schedule.add(MCU_UPDATE);
		_runSchedule();

	}

	private void _setMCUUpload() {
		status = "BLE_MODE_SENDING_DATA";
		startTransferTime = System.currentTimeMillis() - 1;
		bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, updateMCU());
	}

	private ArrayList<byte[]> _parsingData(byte[] dataBuffer, String type) {
		ULog.i(this, type);
		ArrayList<byte[]> transferData = new ArrayList<byte[]>();
		int length = 0;
		if (type.equals(TYPE_DUMMY)) {
			int count = 0;
			int len = 18;
			for (int k = 0; k <= dataBuffer.length - len; k += len) {
				byte[] dataSubData = new byte[20];
				byte[] indexByte = int2byteArray(count++, 2);
				System.arraycopy(indexByte, 0, dataSubData, 0, 2);
				System.arraycopy(dataBuffer, k, dataSubData, 2, len);
				transferData.add(dataSubData);
			}
			if (dataBuffer.length % len != 0) {
				byte[] dataSubData = new byte[dataBuffer.length % len + 2];
				byte[] indexByte = int2byteArray(count++, 2);
				System.arraycopy(indexByte, 0, dataSubData, 0, 2);
				System.arraycopy(dataBuffer, (dataBuffer.length / len) * len, dataSubData, 2, dataBuffer.length % len);
				transferData.add(dataSubData);
			}
			return transferData;
		} else if (type.equals(TYPE_FWBIN)) {
			length = 20;
			for (int k = 0; k <= dataBuffer.length - length; k += length) {
				byte[] dataSubData = new byte[20];
				System.arraycopy(dataBuffer, k, dataSubData, 0, length);
				transferData.add(dataSubData);
			}
			if (dataBuffer.length % length != 0) {
				byte[] dataSubData = new byte[dataBuffer.length % length];
				System.arraycopy(dataBuffer, (dataBuffer.length / length) * length, dataSubData, 0, dataBuffer.length % length);
				transferData.add(dataSubData);
			}
			return transferData;
		}
		return transferData;
	}

	private byte[] int2byteArray(int value, int byteLen) {

		byte[] byteArr = new byte[byteLen];

		for (int i = byteLen; i > 0; i--) {
			byteArr[i - 1] = (byte) (value >> 8 * (i - 1));
		}

		return byteArr;
	}

	private final int ACTION_GATT_CONNECTED = 1000;
	private final int ACTION_GATT_DISCONNECTED = 1001;
	private final int ACTION_GATT_SERVICES_DISCOVERED = 1002;
	private final int ACTION_GATT_SERVICES_READY = 1003;
	private final int ACTION_DATA_AVAILABLE = 1004;
	private final int DEVICE_INFORMATION = 1005;
	private final int NOTIFY_DATA_UPLOAD = 1007;
	private final int ACTION_GATT_SEND_COMPLETE = 1008;
	private final int ACTION_GATT_SEND_SIZE = 1009;
	private final int FILE_TRANSFER_COMPLETE = 1010;
	private final int ACTION_GATT_SEND_FAIL = 1012;
	private final int ACTION_GATT_BLE_SOC_MODE = 1013;
	private final int DEVICE_TIME_NOTIFY = 1014;
	private final int ACTION_GET_DEVICE_NAME = 1015;
	private final int ACTION_FW_UPDATE_PROCESSING = 1016;
	private final int MCU_VERSION = 1017;
	private final int BATTERY_STATE_UPDATE = 1018;
	private final int REAL_TIME_NEWPAGE = 1019;
	private final int BLE_VERSION = 1020;
	private final int FILE_COUNT_NOTIFY = 1021;
	private final int NO_FILE_TO_TRANSFER = 1022;
	private final int RESET_USER_INFO_RESULT = 1023;
	private final int FORMAT_MEMORY_RESULT = 1024;
	private final int SET_DEVICE_TIME = 1025;
	private final int SET_DEVICE_NAME_STATUS = 1026;
	private final int ASK_OTA_MODE_FAIL = 1027;
	private final int CONNECTION_CONFIRM_COMPLETE = 1028;
	private final int CONNECTION_CONFIRM_FAIL = 1029;
	private final int CONNECTION_CONFIRM_NEED = 1030;
	private final int CONNECTION_CONFIRM_NO_NEED_FAIL = 1031;
	private final int SET_UPLOAD_MODEL = 1032;
	private final int SET_REAL_TIME_MODEL = 1033;
	private final int RESET_FACTORY_RESULT = 1034;
	private final int RESET_HARDWARE_RESULT = 1035;
	private final int SET_FILE_ENCRYPTION_SUCCESS = 1036;
	private final int SET_FILE_ENCRYPTION_FAIL = 1037;
	private final int QUERY_FILE_ENCRYPTION_SUCCESS = 1038;
	private final int QUERY_FILE_ENCRYPTION_FAIL = 1039;
	private final int QUERY_FILE_SIZE = 1040;
	private final int GET_SN_NUMBER = 1041;
	
	private final int QUERY_USB_STATES = 1042;
	private final int QUERY_FILE_DATE_TIME = 1043;
	private final int QUERY_PAGE_CODE_RESULT = 1044;
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case ACTION_GATT_CONNECTED:
				callback.onConnectStatusChanged("com.dalnolio.btLE.ACTION_GATT_CONNECTED");
				break;
			case ACTION_GATT_DISCONNECTED:
				callback.onConnectStatusChanged("com.dalnolio.btLE.ACTION_GATT_DISCONNECTED");
				break;
			case ACTION_GATT_SERVICES_DISCOVERED:
				callback.onConnectStatusChanged("com.dalnolio.btLE.ACTION_GATT_SERVICES_DISCOVERED");
				break;
			case ACTION_DATA_AVAILABLE:
				callback.onDrawPointNotify();
				break;

			case FILE_COUNT_NOTIFY:
				callback.onFileCountNotify(msg.arg1);
				break;

			case FILE_TRANSFER_COMPLETE:
				callback.onFileTransferResult(msg.arg1 == 1);
				break;
			case SET_DEVICE_NAME_STATUS:
				callback.onSetNameStatus(msg.arg1 == 0 ? true : false);
				break;
			case SET_DEVICE_TIME:
				callback.onSetDigitalNoteTimeStatus(msg.arg1 == 0 ? true : false);
				break;
			case DEVICE_TIME_NOTIFY:
				callback.onDeviceTimeNotify((Integer) msg.obj);
				break;
			case ACTION_GET_DEVICE_NAME:
				callback.onGetDeviceName(deviceName);
				break;
			case MCU_VERSION:
				callback.onMCUVersionRead(msg.obj.toString());
				break;
			case BLE_VERSION:
				callback.onBLEVersionRead(msg.obj.toString());
				break;
			case BATTERY_STATE_UPDATE:
				callback.onBatteryStateRead(msg.arg1, msg.arg2 == 1 ? true : false);
				break;
			case NO_FILE_TO_TRANSFER:
				callback.onFileCountNotify(-1);
				break;
			case SET_REAL_TIME_MODEL:
				callback.isRealTimeModel();
				break;
			case SET_UPLOAD_MODEL:
				callback.isUploadModel();
				break;
			case SET_FILE_ENCRYPTION_SUCCESS:
				callback.onFileEncryptionNotify(msg.arg1 == 0 ? true : false);
				break;
			case SET_FILE_ENCRYPTION_FAIL:
				callback.onFileEncryptionNotify(msg.arg1 == 0 ? true : false);
				break;
			case QUERY_FILE_ENCRYPTION_SUCCESS:
				callback.queryFileEncryptionStatusNotify(msg.arg1 == 0 ? true : false);
				break;
			case QUERY_FILE_ENCRYPTION_FAIL:
				callback.queryFileEncryptionStatusNotify(msg.arg1 == 0 ? true : false);
				break;
			case QUERY_FILE_SIZE:
				callback.getTransferFileTotalSize(msg.obj.toString());
				break;
			case GET_SN_NUMBER:
				callback.onQuerySnNumber(msg.obj.toString());
				break;
			case QUERY_USB_STATES:
				callback.queryUSBStates(msg.arg1 == 0 ? true : false);
				break;
			case QUERY_FILE_DATE_TIME:
				callback.getFileTransferedDateTime(msg.obj.toString());
				break;
			case QUERY_PAGE_CODE_RESULT:
				callback.getPageNumberCallback(Integer.parseInt(msg.obj.toString()));
				break;
			}
		}
	};
 
	private void removeSchedule() {
		ULog.i(this, "removeSchedule");
		if (schedule.size() > 0) {
			try {
				ULog.i(this, "removeSchedule = " + schedule.get(0));
				schedule.remove(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean isConnect = false;

	@Override
	public void run() {
		String prev_Action = null;
		while (isConnect) {
			ULog.i(this, "Thread = " + prev_Action);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (schedule.size() > 0) {
				if (schedule.get(0).equals(prev_Action) && !schedule.get(0).equals(MCU_UPDATE) && !schedule.get(0).equals(ASK_OLDEST_FILE)
						&& !schedule.get(0).equals(ASK_NEWEST_FILE)) {
					removeSchedule();
					_runSchedule();
				}
			}
			if (schedule.size() > 0) {
				prev_Action = schedule.get(0);
			}
		}
	}
}
