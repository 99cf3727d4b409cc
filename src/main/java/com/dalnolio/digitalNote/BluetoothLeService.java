/*
 * Runs a bound Android service that owns one BLE GATT connection to a remote device and relays its
 * traffic to one registered callback. A client binds, gets the service through LocalBinder, calls
 * initialize with its callback and then connect; the GATT callback reports connection changes and,
 * after a successful discovery, turns on notifications before reporting
 * ACTION_GATT_SERVICES_DISCOVERED. Incoming notifications are routed by characteristic UUID to the
 * callback. Writes are either single requests or a packet list sent on a worker thread, paced by
 * flags that onCharacteristicWrite clears, with progress sent as broadcast intents. Connection
 * state is a static field, so it is shared across instances.
 */
package com.dalnolio.digitalNote;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.dalnolio.ble.DeviceCommands;
import com.dalnolio.ble.GattUuids;
import com.dalnolio.model.DeviceInformation;

import digitalNoteUtils.ULog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

public class BluetoothLeService extends Service {

	private final static String TAG = "DEVIN";
	private static final boolean D = true;
	
	public final static String ACTION_GATT_CONNECTING = "com.dalnolio.btLE.ACTION_GATT_CONNECTING";
	public final static String ACTION_GATT_CONNECTED = "com.dalnolio.btLE.ACTION_GATT_CONNECTED";	
	public final static String ACTION_GATT_DISCONNECTED = "com.dalnolio.btLE.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.dalnolio.btLE.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.dalnolio.btLE.ACTION_DATA_AVAILABLE";
	public final static String COMMAND_NOTIFY = "com.dalnolio.btLE.COMMAND_NOTIFY";
	public final static String ACTION_GATT_SERVICES_READY = "com.dalnolio.btLE.ACTION_GATT_SERVICES_READY";
	public final static String EXTRA_DATA = "com.dalnolio.btLE.EXTRA_DATA";
	public final static String NOTIFY_REAL_TIME = "com.dalnolio.btLE.NOTIFY_REAL_TIME";
	public final static String NOTIFY_REAL_TIME_STOP = "com.dalnolio.btLE.NOTIFY_REAL_TIME_STOP";
	public final static String NOTIFY_UPLOAD = "com.dalnolio.btLE.NOTIFY_UPLOAD";
	public final static String NOTIFY_DATA_UPLOAD = "com.dalnolio.btLE.NOTIFY_DATA_UPLOAD";
	public final static String NOTIFY_UPLOAD_STOP = "com.dalnolio.btLE.NOTIFY_UPLOAD_STOP";
	public final static String DEVICE_INFORMATION = "com.dalnolio.btLE.DEVICE_INFORMATION";
	public final static String ACTION_GATT_SEND_SIZE = "com.dalnolio.btLE.ACTION_GATT_SEND_SIZE";
	public final static String ACTION_GATT_SEND_TOTAL_SIZE = "com.dalnolio.btLE.ACTION_GATT_SEND_TOTAL_SIZE";	
	public final static String ACTION_GATT_SEND_COMPLETE = "com.dalnolio.btLE.ACTION_GATT_SEND_COMPLETE";
	public final static String ACTION_GATT_SEND_FAIL = "com.dalnolio.btLE.ACTION_GATT_SEND_FAIL";	
	public final static String BATTERY_UPDATE = "com.dalnolio.btLE.BATTERY_UPDATE";	
	/**
	 * Local connection states kept in mConnectionState; onConnectionStateChange maps
	 * BluetoothProfile states onto them, and they need not equal the BluetoothProfile values.
	 */
	public  static final int STATE_DISCONNECTED = 0;
    public  static final int STATE_CONNECTING = 1;
    public  static final int STATE_CONNECTED = 2;
    // 返回連接伺服器的 callback
	BluetoothLeServiceCallBack bluetoothLeServiceCallBack;
	
	/**
	 * Static so getConnectionState can be read without a service reference; it is written by the
	 * GATT callback, connect and disconnect.
	 */
	static int mConnectionState = STATE_DISCONNECTED;
	private DeviceInformation deviceName;
	private boolean isNotifyCommand = false;
	private boolean isNotifyRealTime = false;
	private boolean isNotifyUpload = false;
	private boolean isStopNotifyRealTime = false;
	private boolean isStopNotifyUpload = false;
	
	
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set by connect; the getters near the end dereference it, so they need a prior connect.
	 */
	public static BluetoothDevice mDevice;
	
	static private String mBluetoothDeviceAddress;
	private static String mBluetoothDeviceName;
	

	/**
	 * Null until connect and again after close; most methods below dereference it without a check
	 * and so need an open connection with services discovered.
	 */
	BluetoothGatt mBluetoothGatt;
	/**
	 * Busy flag for single writes; set by the single-write method and by the packet writer thread,
	 * and cleared by onCharacteristicWrite for any characteristic other than the upload write one,
	 * or when the packet loop ends.
	 */
	boolean isWritingBLE = false;
	/**
	 * Per-packet handshake for the packet writer: set before each packet is written and cleared
	 * only when the write callback reports CHARACTERISTIC_UPLOAD_WRITE.
	 */
	boolean isTransferBigFile = false;
	boolean firstConnect = false;
	private boolean isAskToUploadFile = false;

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		// Builds two lowercase hex digits per byte; masking with 0xff turns a negative byte such
		// as -1 into 255, so {0x0A, -1} gives "0aff".
		private String toHexadecimal(byte[] bytes) {
			String hex = "";
			for (byte b : bytes) {
				int value = b & 0xff;
				if (Integer.toHexString(value).length() == 1) {
					hex = hex + "0";
				}
				hex = hex + Integer.toHexString(value);
			}
			return hex;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			ULog.i(TAG, "onConnectionStateChange = " + newState);
			String intentAction;
			// Only fully connected and fully disconnected states are reported; intermediate states
			// and the status code produce no callback.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				firstConnect = true;
				intentAction = ACTION_GATT_CONNECTED;
				mConnectionState = STATE_CONNECTED;
				ULog.i(this, "STATE_CONNECTED");
				
				bluetoothLeServiceCallBack
						.bluetoothServiceStatusCallBack(intentAction);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				
				intentAction = ACTION_GATT_DISCONNECTED;
				mConnectionState = STATE_DISCONNECTED;
				bluetoothLeServiceCallBack
						.bluetoothServiceStatusCallBack(intentAction);
			}

		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			ULog.i(TAG,"onServicesDiscovered:");
			if (status == BluetoothGatt.GATT_SUCCESS) {
				ULog.i(this, "onServicesDiscovered");
				for (BluetoothGattService service : gatt.getServices()) {
					ULog.i(this, "service UUID = " + service.getUuid());
					for (BluetoothGattCharacteristic cha : service
							.getCharacteristics()) {
						ULog.i(this, "    characteristic UUID = "
								+ cha.getUuid());
						for (BluetoothGattDescriptor des : cha.getDescriptors()) {
							ULog.i(this, "        descriptor UUID = "
									+ des.getUuid());
						}
					}
				}
				
				// Runs on the GATT callback thread before the caller is told, so the caller hears
				// of discovery only after the notification writes and the 300 ms pause in
				// enableRealTimeNotify.
				enableRealTimeNotify();
								
				bluetoothLeServiceCallBack
						.bluetoothServiceStatusCallBack(ACTION_GATT_SERVICES_DISCOVERED);
				
			} else {
				ULog.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			ULog.i(this, "UUID = " + characteristic.getUuid());
			characteristic.getValue();
			// Only reads of the real-time characteristic are forwarded; other reads are only
			// logged.
			if (characteristic.getUuid().equals(GattUuids.CHARACTERISTIC_REAL_TIME)) {
				ULog.i(this, "READ CHARACTERISTIC_REAL_TIME -->" + characteristic);
				bluetoothLeServiceCallBack.bluetoothServiceRealTimeCallBack(characteristic);
			}

		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Each notify characteristic has its own callback method; notifications from any other
			// UUID are dropped.
			if (characteristic.getUuid().equals(GattUuids.CHARACTERISTIC_REAL_TIME)) {
				bluetoothLeServiceCallBack
						.bluetoothServiceRealTimeCallBack(characteristic);
			} else if (characteristic.getUuid().equals(
					GattUuids.CHARACTERISTIC_COMMAND_NOTIFY)) {
				bluetoothLeServiceCallBack
						.bluetoothServiceCommandNotifyCallBack(characteristic);
			}else if (characteristic.getUuid().equals(
					GattUuids.CHARACTERISTIC_UPLOAD_FILE_NOTIFY)) {
				bluetoothLeServiceCallBack
						.bluetoothServiceFileTransferCallBack(characteristic);
			}

		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor dec, int status) {
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {

			// The status is not checked, so a failed write releases the waiting flag just as a
			// successful one does.
			if (characteristic.getUuid().equals(GattUuids.CHARACTERISTIC_UPLOAD_WRITE)) {
				isTransferBigFile = false;
			} else {
				isWritingBLE = false;
			}
			byte[] byteSend = characteristic.getValue();
			int i = 0;
			for (byte b : byteSend) {
				ULog.i(
						this,
						"byteSEND["
								+ i++
								+ "] = "
								+ String.format("0x%02X",
										Byte.valueOf(b))+"\n");
			}
		}
	};
	
	
	/**
	 * Broadcast overloads used by the packet writer for progress and outcome; connection events go
	 * through the callback instead.
	 */
	final void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	/**
	 * The int goes under EXTRA_DATA; the packet writer passes the zero-based index of the packet
	 * just issued.
	 */
	private void broadcastUpdate(final String action, int i) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DATA, i);
		sendBroadcast(intent);
	}

	/**
	 * Puts the characteristic's raw byte value under EXTRA_DATA.
	 */
	private void broadcastUpdate(final String action,
			final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DATA, characteristic.getValue());
		sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {

		ULog.i("DEVIN", "onBind");
		// Every bind returns the same LocalBinder, giving in-process clients a direct reference to
		// this service.
		return mBinder;
	}

	@Override
	public void onCreate() {
		
		ULog.i("DEVIN", "Service onCreate ");
		super.onCreate();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		ULog.i("DEVIN", "onUnbind ");
		// Closing here means the GATT connection ends when clients unbind; a later client must
		// call connect again.
		close();
		return super.onUnbind(intent);
		
	}

	@Override
	public void onDestroy() {
		ULog.i("DEVIN", "Service onDestroy ");
		
		super.onDestroy();
	}

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}

	}

	private final IBinder mBinder = new LocalBinder();

	public static int getConnectionState() {
		return mConnectionState;
	}


	/**
	 * Must be called before connect, since connect and every GATT callback call
	 * bluetoothLeServiceCallBack without a null check; the manager is cached, the adapter fetched
	 * again on each call.
	 */
	public boolean initialize(
			BluetoothLeServiceCallBack bluetoothLeServiceCallBack) {
		this.bluetoothLeServiceCallBack = bluetoothLeServiceCallBack;
		// Get a reference to BluetoothAdapter through BluetoothManager.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				ULog.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			ULog.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	/**
	 * Returns true once the worker thread starts; the real outcome arrives later as
	 * ACTION_GATT_SEND_SIZE, ACTION_GATT_SEND_COMPLETE or ACTION_GATT_SEND_FAIL broadcasts. Each
	 * list element is cast to byte[] when sent.
	 */
	public boolean writeCharacteristic(final UUID serviceUuid,
			final UUID characteristicUuid, final ArrayList byteArray) {
		if (serviceUuid == null || characteristicUuid == null)
			return false;
		// Reset so a stop issued for an earlier transfer does not cancel this one;
		// stopBigFileTransfer sets it again.
		Aborted = false;
		new Thread(new Runnable() {
			public void run() {

				// Spins until any pending single write is acknowledged before claiming the busy
				// flag for the whole transfer.
				while (isWritingBLE) {
				}
				isWritingBLE = true;

				// Cleared so the first packet is sent without waiting for an acknowledgement.
				isTransferBigFile = false;
				
				int i;
				int step;
				int errCount = 0;
				int prevStep = 0;
				
				
				for (i = 0; i < byteArray.size(); i++) {
					
					if (Aborted) {
						break;
					}
					
				   
					// Polls every 2 ms for the previous packet's acknowledgement; after 101 polls,
					// about 200 ms of sleeps, it pauses 20 ms, records a timeout and sends the
					// next packet anyway.
					step = 0;
					while (isTransferBigFile) {

						step++;
						try {
							Thread.sleep(2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (step > 100) {
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							ULog.i(this, "step > 1000");
							// errCount only grows while the timeouts land on consecutive packets;
							// a timeout after an acknowledged packet resets it to zero.
							if (prevStep == i - 1) {
								ULog.i(this, "ERROR = " + errCount);
								errCount++;
							} else {
								errCount = 0;
							}
							ULog.i(this, "Send i = " + i);
							// prevStep keeps the index of the latest timeout; e.g. timeouts at
							// packets 5, 6 and 7 give errCount 0, 1 and 2, so twelve consecutive
							// timeouts are needed to pass 10.
							prevStep = i;
							break;
						}
					}
					
					// An abort seen here, after the wait, is reported as failure, while one seen
					// at the loop top ends the loop with no broadcast at all.
					if (errCount > 10 || Aborted) {
						// This is not a good device, drop it!!
						 broadcastUpdate(ACTION_GATT_SEND_FAIL);
						break;
					}
					
					try {
						// Fixed 8 ms gap before each packet in addition to the acknowledgement
						// wait.
						Thread.sleep(8);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Set before the write so the callback's clear cannot come before the set; in
					// the other order an early acknowledgement would be overwritten and the next
					// packet would wait for the timeout.
					isTransferBigFile = true;
					// Looked up for each packet, so the service and characteristic must already be
					// discovered.
					BluetoothGattCharacteristic cha = mBluetoothGatt
							.getService(serviceUuid).getCharacteristic(
									characteristicUuid);

					cha.setValue((byte[]) byteArray.get(i));

					mBluetoothGatt.writeCharacteristic(cha);

					// A list of 10 packets broadcasts indexes 0 through 9, each sent after its
					// write request is issued, not when it is acknowledged.
					broadcastUpdate(ACTION_GATT_SEND_SIZE,i);

				}
				// Both flags are cleared on every loop exit, including failure and abort, so later
				// writes are not blocked.
				isTransferBigFile = false;
				isWritingBLE = false;

				// Completion is reported only when the loop neither failed nor was aborted.
				if (errCount <= 10) {
					
					if (!Aborted) {
						broadcastUpdate(ACTION_GATT_SEND_COMPLETE);
					}					
				
				}

			}

		}).start();

		return true;
	}

	/**
	 * Starts true and is reset at the start of each packet transfer; also read by the worker
	 * thread while it runs.
	 */
	boolean Aborted = true;

	public void stopBigFileTransfer() {
		Aborted = true;
	}

	/**
	 * Single write: if the service is missing it starts discovery and returns false so a later
	 * retry can succeed; otherwise it writes the descriptor when descriptorUuid is given, else the
	 * characteristic. True only means the request was issued.
	 */
	public boolean writeCharacteristic(UUID serviceUuid,
			UUID characteristicUuid, UUID descriptorUuid, byte byteArray[]) {
		if (serviceUuid == null || characteristicUuid == null)
			return false;
		BluetoothGattService service = null;

		service = mBluetoothGatt.getService(serviceUuid);

		if (service == null) {
			mBluetoothGatt.discoverServices();
			return false;
		}

		// The busy flag is set only once a write is issued; the write callback clears it.
		isWritingBLE = true;

		BluetoothGattCharacteristic characteristic = service
				.getCharacteristic(characteristicUuid);

		if (descriptorUuid != null) {

			BluetoothGattDescriptor descriptor = characteristic
					.getDescriptor(descriptorUuid);
			descriptor.setValue(byteArray);
			mBluetoothGatt.writeDescriptor(descriptor);
		} else {
			
			ULog.i(this, "char");

			int i = 0;
			for (byte b : byteArray) {
				ULog.i(this,
						"writeCharacteristic["
								+ i++
								+ "] = "
								+ String.format("0x%02X",
										Byte.valueOf(b)));
			}

			characteristic.setValue(byteArray);
			mBluetoothGatt.writeCharacteristic(characteristic);
		}

		return true;
	}

	/**
	 * Enabling takes two steps: setCharacteristicNotification turns on local delivery, and the
	 * descriptor write tells the device to send; missing service or characteristic returns
	 * quietly.
	 */
	public void enableCommandNotify() {
		BluetoothGattService service = mBluetoothGatt
				.getService(GattUuids.SERVICE_COMMAND);
		if (service == null) {
			Log.i(TAG, "DEVICE_DOES_NOT_SUPPORT_DISCOVERY");
			return;
		}
		BluetoothGattCharacteristic cha = service
				.getCharacteristic(GattUuids.CHARACTERISTIC_COMMAND_NOTIFY);
		if (cha == null) {
			Log.i(TAG, "DEVICE_DOES_NOT_SUPPORT_DISCOVERY");
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(cha, true);
		BluetoothGattDescriptor descriptor = cha
				.getDescriptor(GattUuids.DESCRIPTOR_COMMAND_NOTIFY);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);
	}

	/**
	 * Has no null checks, so it needs both services present; it is called from
	 * onServicesDiscovered once discovery succeeds.
	 */
	public void enableRealTimeNotify() {

		BluetoothGattService service = mBluetoothGatt.getService(GattUuids.SERVICE_REAL_TIME);
		BluetoothGattCharacteristic cha = service.getCharacteristic(GattUuids.CHARACTERISTIC_REAL_TIME);
		mBluetoothGatt.setCharacteristicNotification(cha, true);
		BluetoothGattDescriptor descriptor = cha.getDescriptor(GattUuids.DESCRIPTOR_REAL_TIME);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);

		try {
			// Gives the first descriptor write time to finish, since Android GATT handles one
			// outstanding request at a time and a second writeDescriptor issued too early can be
			// rejected.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		service = mBluetoothGatt.getService(GattUuids.SERVICE_COMMAND);
		cha = service.getCharacteristic(GattUuids.CHARACTERISTIC_COMMAND_NOTIFY);
		mBluetoothGatt.setCharacteristicNotification(cha, true);
		descriptor = cha.getDescriptor(GattUuids.DESCRIPTOR_REAL_TIME);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);
	}

	/**
	 * Turns on the command notify characteristic through its DESCRIPTOR_UPLOAD descriptor, with
	 * the same quiet return when the service or characteristic is missing.
	 */
	public void enableDiscoveryUploadNotify() {
		BluetoothGattService service = mBluetoothGatt
				.getService(GattUuids.SERVICE_COMMAND);
		if (service == null) {
			ULog.i(TAG, "DEVICE_DOES_NOT_SUPPORT_DISCOVERY");
			return;
		}
		BluetoothGattCharacteristic cha = service
				.getCharacteristic(GattUuids.CHARACTERISTIC_COMMAND_NOTIFY);
		if (cha == null) {
			ULog.i(TAG, "DEVICE_DOES_NOT_SUPPORT_DISCOVERY");
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(cha, true);
		BluetoothGattDescriptor descriptor = cha
				.getDescriptor(GattUuids.DESCRIPTOR_UPLOAD);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);
		isNotifyUpload = true;

	}
	
	/**
	 * Has no null checks, so the upload file service must be present.
	 */
	public void enableDiscoveryUploadFileServiceNotify() {
		BluetoothGattCharacteristic cha = mBluetoothGatt.getService(GattUuids.SERVICE_UPLOAD_FILE).getCharacteristic(GattUuids.CHARACTERISTIC_UPLOAD_FILE_NOTIFY);
		mBluetoothGatt.setCharacteristicNotification(cha, true);
		BluetoothGattDescriptor descriptor = cha.getDescriptor(GattUuids.DESCRIPTOR_REAL_TIME);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);
		isNotifyUpload = true;

	}

	/**
	 * Reverses the real-time notification with the same two steps, local delivery off and
	 * descriptor write, and returns quietly when the service or characteristic is missing.
	 */
	public void disbleDiscoveryNotify() {
		BluetoothGattService service = mBluetoothGatt
				.getService(GattUuids.SERVICE_REAL_TIME);
		if (service == null) {
			ULog.i(TAG, "DEVICE_DOES_NOT_SUPPORT_DISCOVERY");
			return;
		}
		BluetoothGattCharacteristic cha = service
				.getCharacteristic(GattUuids.CHARACTERISTIC_REAL_TIME);
		if (cha == null) {
			ULog.i(TAG, "DEVICE_DOES_NOT_SUPPORT_DISCOVERY");
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(cha, false);
		BluetoothGattDescriptor descriptor = cha
				.getDescriptor(GattUuids.DESCRIPTOR_REAL_TIME);
		descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);
		isStopNotifyRealTime = true;
	}
	
	/**
	 * Turns off upload notifications on SERVICE_UPLOAD, returning quietly when the service or
	 * characteristic is missing.
	 */
	public void disableDiscoveryUploadNotify() {
		BluetoothGattService service = mBluetoothGatt
				.getService(GattUuids.SERVICE_UPLOAD);
		if (service == null) {
			ULog.i(TAG, "DEVICE_DOES_NOT_SUPPORT_DISCOVERY");
			return;
		}
		BluetoothGattCharacteristic cha = service
				.getCharacteristic(GattUuids.CHARACTERISTIC_UPLOAD_NOTIFY);
		if (cha == null) {
			ULog.i(TAG, "DEVICE_DOES_NOT_SUPPORT_DISCOVERY");
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(cha, false);
		BluetoothGattDescriptor descriptor = cha
				.getDescriptor(GattUuids.DESCRIPTOR_UPLOAD);
		descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);
		isStopNotifyUpload = true;
	}
	
	/**
	 * Turns off the upload file notification through its DESCRIPTOR_UPLOAD descriptor.
	 */
	public void disableDiscoveryUploadFileServiceNotify() {
		BluetoothGattService service = mBluetoothGatt.getService(GattUuids.SERVICE_UPLOAD_FILE);
		if (service == null) {
			ULog.i(TAG, "DEVICE_DOES_NOT_SUPPORT_DISCOVERY");
			return;
		}
		BluetoothGattCharacteristic cha = service.getCharacteristic(GattUuids.CHARACTERISTIC_UPLOAD_FILE_NOTIFY);
		if (cha == null) {
			ULog.i(TAG, "DEVICE_DOES_NOT_SUPPORT_DISCOVERY");
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(cha, false);
		BluetoothGattDescriptor descriptor = cha.getDescriptor(GattUuids.DESCRIPTOR_UPLOAD);
		descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);
		isStopNotifyUpload = true;
	}

	/**
	 * Does nothing before connect; the result arrives in onServicesDiscovered, which also enables
	 * the notifications.
	 */
	public void discoverService() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.discoverServices();
		}
	}

	/**
	 * Returns true once a connect request is issued; the outcome arrives through
	 * onConnectionStateChange. A false return means initialize had not succeeded or no device was
	 * obtained.
	 */
	public boolean connect(final String address) {
		if (mBluetoothAdapter == null) {
			ULog.w(TAG,
					"BluetoothAdapter not initialized.");
			return false;
		}

		mBluetoothDeviceAddress = address;
		mDevice = mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress);
		if (mDevice == null) {

			ULog.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		// Drop an existing bond before connecting
		if (mDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
			// removeBond is looked up by reflection because it is not in the public
			// BluetoothDevice API; any failure is only logged and the connect continues.
			try {
				Method m = mDevice.getClass().getMethod("removeBond",
						(Class[]) null);
				m.invoke(mDevice, (Object[]) null);
			} catch (Exception e) {

				ULog.w(this, e.getMessage());
			}
		}
		// Reuse the existing GATT connection to the same device
		if (mBluetoothGatt != null
				&& mBluetoothGatt.getDevice().getAddress()
						.equals(mBluetoothDeviceAddress)) {
			// If reconnecting the existing GATT object fails, it is closed and the code falls
			// through to open a new connection.
			if (mBluetoothGatt.connect()) {

				mConnectionState = STATE_CONNECTING;
				bluetoothLeServiceCallBack
						.bluetoothServiceStatusCallBack(ACTION_GATT_CONNECTING);

				return true;
			} else {
				mBluetoothGatt.close();
				mBluetoothGatt = null;
			}
		}

		mBluetoothDeviceName = mDevice.getName();
	
		ULog.d(TAG,"Trying to create a new connection to " +
				mBluetoothDeviceName);
		// autoConnect is false, so this is a direct connection attempt rather than a background
		// wait for the device.
		mBluetoothGatt = mDevice.connectGatt(this, false, mGattCallback);
		mConnectionState = STATE_CONNECTING;
		bluetoothLeServiceCallBack
				.bluetoothServiceStatusCallBack(ACTION_GATT_CONNECTING);

		return true;
	}

	/**
	 * Reports DISCONNECTED to the callback at once, before the stack's own state change, which
	 * will report it again. The GATT object is kept so connect can reuse it; close releases it.
	 */
	public void disconnect() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {

			ULog.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		if (mConnectionState != STATE_DISCONNECTED){
			mBluetoothGatt.disconnect();
	        
		}	
		
		mConnectionState = STATE_DISCONNECTED;
		bluetoothLeServiceCallBack
				.bluetoothServiceStatusCallBack(ACTION_GATT_DISCONNECTED);
	}

	/**
	 * After this, mBluetoothGatt is null and the next connect opens a new connection.
	 */
	public void close() {
		if (mBluetoothGatt == null) {
			return;
		}

		mBluetoothGatt.close();
		mBluetoothGatt = null;
	}

	public DeviceInformation getDeviceInformation() {
		new DeviceInformation();

		return deviceName;
	}

	/**
	 * The write result is ignored; if services are not yet discovered, this starts discovery and
	 * nothing is sent.
	 */
	public void queryDeviceInfo() {
		writeCharacteristic(GattUuids.SERVICE_COMMAND,
				GattUuids.CHARACTERISTIC_COMMAND_WRITE, null,
				DeviceCommands.queryDeviceID());
	} 

	/**
	 * These getters dereference mDevice, or mBluetoothGatt for getDevice, with no null check, so
	 * they need a prior connect.
	 */
	public int getDeviceStatus() {
		return mDevice.getBondState();
	}
 
	public String getDviceName() {
		return mDevice.getName();
	}

	public String getDevice() {
		return mBluetoothGatt.getDevice().getName();
	}

	public String getMACADDRESS() {
		return mDevice.getAddress();
	}

	/**
	 * is BLE communication busy
	 */
	public boolean isBLEBusy() {
		return isWritingBLE;
	}
}
