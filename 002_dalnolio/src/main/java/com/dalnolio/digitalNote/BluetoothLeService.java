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

import com.dalnolio.compress.DigitalNoteBLEPacket;
import com.dalnolio.compress.DigitalNoteInfo;
import com.dalnolio.model.DeviceInformation;

import digitalNoteUtils.ULog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

public class BluetoothLeService extends Service {
	private final static boolean D = true;
    private final static String TAG = "NOTEPEN";
    
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Static, so the last connected device is shared across service instances. The device-info
     * getters throw if connect has not set it.
     */
    public static BluetoothDevice mDevice;
    private static String mBluetoothDeviceAddress;
    private static String mBluetoothDeviceName;
    private DeviceInformation deviceName;
    
    private boolean isNotifyCommand = false;
    private boolean isNotifyRealTime = false;
    private boolean isNotifyUpload = false;
    private boolean isStopNotifyRealTime = false;
    private boolean isStopNotifyUpload = false;

    private boolean isWritingBLE = false;
    
    private boolean isTransferBigFile = false;

    
    public final static int STATE_DISCONNECTED = 0;
    public final static int STATE_CONNECTING = 1;
    public final static int STATE_CONNECTED = 2;
    /**
     * Static, so getConnectionState can be read without binding to the service.
     */
    private static int mConnectionState = STATE_DISCONNECTED;
    
    private BluetoothLeServiceCallBack bluetoothLeServiceCallBack;
    private boolean firstConnect = false;
    private boolean isAskToUploadFile = false;

    
    /**
     * Sends a device-ID query on the command characteristic. The reply, if any, arrives through
     * the command notify callback.
     */
    public void queryDeviceInfo() {
       writeCharacteristic(DigitalNoteInfo.SERVICE_COMMAND, DigitalNoteInfo.CHARACTERISTIC_COMMAND_WRITE, null, DigitalNoteBLEPacket.queryDeviceID());
    }
    
    // Service Actions
    public final static String ACTION_GATT_CONNECTED = "com.dalnolio.btLE.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_CONNECTING = "com.dalnolio.btLE.ACTION_GATT_CONNECTING";
    public final static String ACTION_GATT_DISCONNECTED = "com.dalnolio.btLE.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.dalnolio.btLE.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.dalnolio.btLE.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.dalnolio.btLE.EXTRA_DATA";
    
    // Receiver Intent
    public final static String DEVICE_INFORMATION = "com.dalnolio.btLE.DEVICE_INFORMATION";
    public final static String BATTERY_UPDATE = "com.dalnolio.btLE.BATTERY_UPDATE";
    public final static String COMMAND_NOTIFY = "com.dalnolio.btLE.COMMAND_NOTIFY";
    public final static String NOTIFY_REAL_TIME = "com.dalnolio.btLE.NOTIFY_REAL_TIME";
    public final static String NOTIFY_UPLOAD = "com.dalnolio.btLE.NOTIFY_UPLOAD";
    public final static String NOTIFY_UPLOAD_STOP = "com.dalnolio.btLE.NOTIFY_UPLOAD_STOP";
    public final static String NOTIFY_REAL_TIME_STOP = "com.dalnolio.btLE.NOTIFY_REAL_TIME_STOP";
    public final static String NOTIFY_DATA_UPLOAD = "com.dalnolio.btLE.NOTIFY_DATA_UPLOAD";
    public final static String ACTION_GATT_SERVICES_READY = "com.dalnolio.btLE.ACTION_GATT_SERVICES_READY";
    public final static String ACTION_GATT_SEND_COMPLETE = "com.dalnolio.btLE.ACTION_GATT_SEND_COMPLETE";
    public final static String ACTION_GATT_SEND_SIZE = "com.dalnolio.btLE.ACTION_GATT_SEND_SIZE";
    public final static String ACTION_GATT_SEND_TOTAL_SIZE = "com.dalnolio.btLE.ACTION_GATT_SEND_TOTAL_SIZE";
    public final static String ACTION_GATT_SEND_FAIL = "com.dalnolio.btLE.ACTION_GATT_SEND_FAIL"; 
  
    // Implements callback methods for GATT events that the app cares about. For example,concection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            ULog.i(TAG, "onConnectionStateChange = " + newState);
            String intentAction;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = ACTION_GATT_CONNECTED;
                // Connection alone does not start service discovery here. Services become usable
                // only after discoverService or a failed writeCharacteristic triggers discovery.
                firstConnect = true;
                mConnectionState = STATE_CONNECTED;
                ULog.i(this, "STATE_CONNECTED");
                
                // Other newState values, such as connecting or disconnecting, are ignored and not
                // reported to the callback.
                bluetoothLeServiceCallBack.bluetoothServiceStatusCallBack(intentAction);
            } else if (newState ==  BluetoothProfile.STATE_DISCONNECTED) {
                intentAction = ACTION_GATT_DISCONNECTED;
                mConnectionState = STATE_DISCONNECTED;
                bluetoothLeServiceCallBack.bluetoothServiceStatusCallBack(intentAction);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        	ULog.i(TAG,"onServicesDiscovered:");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                ULog.i(this, "onServicesDiscovered");
                
                for (BluetoothGattService gattService : gatt.getServices()) {
                    ULog.i(this, "service UUID = " + gattService.getUuid());
                    for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                        ULog.i(this, "    characteristic UUID = " + gattCharacteristic.getUuid());
                        for (BluetoothGattDescriptor bluetoothGattDescriptor : gattCharacteristic.getDescriptors()) {
                        	ULog.i(this, "        descriptor UUID = " + bluetoothGattDescriptor.getUuid());
                        }
                    }
                }
                // Notifications are enabled before listeners hear that services were discovered.
                // By the time ACTION_GATT_SERVICES_DISCOVERED is reported, the real-time and
                // command notify writes have already been issued.
                enableRealTimeNotify();               
                
                bluetoothLeServiceCallBack.bluetoothServiceStatusCallBack(ACTION_GATT_SERVICES_DISCOVERED);              

            } else {
                ULog.w(TAG,"onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Upload writes release the big-file transfer; all other writes release the single-write lock
            if(DigitalNoteInfo.CHARACTERISTIC_UPLOAD_WRITE.equals(characteristic.getUuid())) {
            	isTransferBigFile = false;
            } else {
            	isWritingBLE = false;
            }
            
            // Logs every byte that was written, for example "byteSEND[0] = 0x1F".
            int x = 0;
            for (byte byteChar : characteristic.getValue()) {
                ULog.i(this, "byteSEND[" + x++ + "] = " + String.format("0x%02X", byteChar) + "\n");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic  characteristic, int status) {
            ULog.i(this, "UUID = " + characteristic.getUuid());
            characteristic.getValue();

            if (DigitalNoteInfo.CHARACTERISTIC_REAL_TIME.equals(characteristic.getUuid())) {
                ULog.i(this, "READ CHARACTERISTIC_REAL_TIME -->" + characteristic);
                bluetoothLeServiceCallBack.bluetoothServiceRealTimeCallBack(characteristic);
            }         

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if(DigitalNoteInfo.CHARACTERISTIC_REAL_TIME.equals(characteristic.getUuid())) { 
                bluetoothLeServiceCallBack.bluetoothServiceRealTimeCallBack(characteristic);
            } else if(DigitalNoteInfo.CHARACTERISTIC_COMMAND_NOTIFY.equals(characteristic.getUuid())) { 
            	bluetoothLeServiceCallBack.bluetoothServiceCommandNotifyCallBack(characteristic);
            } else if(DigitalNoteInfo.CHARACTERISTIC_UPLOAD_FILE_NOTIFY.equals(characteristic.getUuid())) {     
            	bluetoothLeServiceCallBack.bluetoothServiceFileTransferCallBack(characteristic);
            }
        }

        
        private String toHexadecimal(byte[] digest) {
            String hash = "";
            for(byte aux : digest) {
                // Masking with 0xff makes negative bytes positive, and single digits are
                // left-padded. For example, byte -1 gives "ff" and byte 10 gives "0a".
                int b = aux & 0xff;
                if (Integer.toHexString(b).length() == 1) hash += "0";
                hash += Integer.toHexString(b);
            }
            return hash;
        }
        
        
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }
    };

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA,  characteristic.getValue());
        sendBroadcast(intent);
    }
    
    private void broadcastUpdate(final String action, final int length) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA,  length);
        sendBroadcast(intent);
    }

    public class LocalBinder extends Binder {
    	public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
    	ULog.i(TAG, "onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
    	ULog.i(TAG, "onUnbind ");
        // Releases the GATT connection as soon as the last client unbinds.
        close();
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
    	ULog.i(TAG, "Service onCreate ");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
    	ULog.i(TAG, "Service onDestroy ");
        super.onDestroy();
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize(BluetoothLeServiceCallBack bluetoothLeServiceCallBack) {
    	// The callback is stored before any check so GATT events can reach it. Every connection
    	// event assumes it is non-null, so initialize must be called before connect.
    	this.bluetoothLeServiceCallBack = bluetoothLeServiceCallBack;
        if (mBluetoothManager == null) {
        	mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
            	ULog.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        // Refreshed on every call, even when the manager already exists.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
        	ULog.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address    The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The connection result is reported asynchronously 
     * through the {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)} callback.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null) {
        	ULog.w(TAG, "BluetoothAdapter not initialized.");
            return false;
        }
        
        mBluetoothDeviceAddress = address;
        mDevice = mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress);

        if (mDevice == null) {
        	ULog.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        
        // Remove an existing bond before connecting
        if (mDevice.getBondState()  ==  BluetoothDevice.BOND_BONDED) {
			 try {	             
				 Method m =  mDevice.getClass().getMethod("removeBond", (Class[]) null);
				 m.invoke(mDevice, (Object[]) null);
			 }
			 catch (Exception e) {
				 ULog.w(this, e.getMessage());
			 }
		}            	
        
        
        // Previously connected device.  Try to reconnect.
        if (mBluetoothGatt != null && mBluetoothGatt.getDevice().getAddress().equals(mBluetoothDeviceAddress)) {
            if (mBluetoothGatt.connect()) {
                mConnectionState = STATE_CONNECTING;
                bluetoothLeServiceCallBack.bluetoothServiceStatusCallBack(ACTION_GATT_CONNECTING);
                return true;
            } else {
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
        }
        mBluetoothDeviceName = mDevice.getName();
        
        // We want to directly connect to the device, so we are setting the autoConnect parameter to false.
        ULog.d(TAG, "Trying to create a new connection to " + mBluetoothDeviceName);
        // autoConnect is false, so this connects directly once rather than waiting in the
        // background for the device to appear. The result arrives in onConnectionStateChange.
        mBluetoothGatt = mDevice.connectGatt(this, false, mGattCallback);
        mConnectionState = STATE_CONNECTING;
        bluetoothLeServiceCallBack.bluetoothServiceStatusCallBack(ACTION_GATT_CONNECTING);
        return true;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)} callback.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
        	ULog.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        
        // The state and listener are updated immediately, without waiting for the asynchronous
        // disconnect callback. Listeners can therefore see ACTION_GATT_DISCONNECTED twice: once
        // here and once from onConnectionStateChange.
        if (mConnectionState != BluetoothLeService.STATE_DISCONNECTED) { 
        	mBluetoothGatt.disconnect();
        }
        
        mConnectionState = BluetoothLeService.STATE_DISCONNECTED;
        String intentAction = ACTION_GATT_DISCONNECTED;
        bluetoothLeServiceCallBack.bluetoothServiceStatusCallBack(ACTION_GATT_DISCONNECTED);
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are released properly.
     */
    public void close() {
        // Safe to call repeatedly. After this, connect always creates a new GATT because the reuse
        // check needs a non-null mBluetoothGatt.
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    public static int getConnectionState() {
        return mConnectionState;
    }

    //get remote device name
    public String getDviceName() {
    	return mDevice.getName();
    }
    
    public String getMACADDRESS () {
        return mDevice.getAddress();
    }
    
    public int getDeviceStatus() {
        return mDevice.getBondState();
    }
    
    //enable real time notify while connect BLE first
    public void enableRealTimeNotify() {
        // Called from onServicesDiscovered and assumes both the real-time and command services are
        // present. A device missing either one throws here, before ACTION_GATT_SERVICES_DISCOVERED
        // is reported.
        BluetoothGattService RTService = mBluetoothGatt.getService(DigitalNoteInfo.SERVICE_REAL_TIME);
        BluetoothGattCharacteristic RTChar = RTService.getCharacteristic(DigitalNoteInfo.CHARACTERISTIC_REAL_TIME);
        
        mBluetoothGatt.setCharacteristicNotification(RTChar, true);

        BluetoothGattDescriptor RTdescriptor = RTChar.getDescriptor(DigitalNoteInfo.DESCRIPTOR_REAL_TIME);
        RTdescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(RTdescriptor);
        
        // Android accepts only one outstanding GATT operation at a time. The pause gives the first
        // descriptor write time to finish before the second is issued on the same connection.
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        BluetoothGattService COMService = mBluetoothGatt.getService(DigitalNoteInfo.SERVICE_COMMAND);
        BluetoothGattCharacteristic COMChar = COMService.getCharacteristic(DigitalNoteInfo.CHARACTERISTIC_COMMAND_NOTIFY);

        mBluetoothGatt.setCharacteristicNotification(COMChar, true);


        // The command characteristic is enabled through the descriptor UUID named
        // DESCRIPTOR_REAL_TIME, not DESCRIPTOR_COMMAND_NOTIFY as enableCommandNotify uses.
        BluetoothGattDescriptor COMdescriptor = COMChar.getDescriptor(DigitalNoteInfo.DESCRIPTOR_REAL_TIME);
        COMdescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(COMdescriptor);
    }
    


    public void disbleDiscoveryNotify() {
        BluetoothGattService RTService = mBluetoothGatt.getService(DigitalNoteInfo.SERVICE_REAL_TIME);
        
        if (RTService == null) {
        	ULog.i(TAG,"DEVICE_DOES_NOT_SUPPORT_DISCOVERY");
            return;
        }
        BluetoothGattCharacteristic RTChar = RTService.getCharacteristic(DigitalNoteInfo.CHARACTERISTIC_REAL_TIME);
        if (RTChar == null) {
        	ULog.i(TAG,"DEVICE_DOES_NOT_SUPPORT_DISCOVERY");
            return;
        }
            mBluetoothGatt.setCharacteristicNotification(RTChar, false);
            BluetoothGattDescriptor descriptor = RTChar.getDescriptor(DigitalNoteInfo.DESCRIPTOR_REAL_TIME);
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
            isStopNotifyRealTime = true;
    }
    
    public void enableDiscoveryUploadNotify() {
        BluetoothGattService RTService = mBluetoothGatt.getService(DigitalNoteInfo.SERVICE_COMMAND);
        
        if (RTService == null) {
        	ULog.i(TAG,"DEVICE_DOES_NOT_SUPPORT_DISCOVERY");
            return;
        }
        BluetoothGattCharacteristic RTChar = RTService.getCharacteristic(DigitalNoteInfo.CHARACTERISTIC_COMMAND_NOTIFY);
        if (RTChar == null) {
        	ULog.i(TAG,"DEVICE_DOES_NOT_SUPPORT_DISCOVERY");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(RTChar, true);
        BluetoothGattDescriptor descriptor = RTChar.getDescriptor(DigitalNoteInfo.DESCRIPTOR_UPLOAD);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
        isNotifyUpload = true;
    }
    
    public void disableDiscoveryUploadNotify() {
        BluetoothGattService RTService = mBluetoothGatt.getService(DigitalNoteInfo.SERVICE_UPLOAD);
        
        if (RTService == null) {
        	ULog.i(TAG,"DEVICE_DOES_NOT_SUPPORT_DISCOVERY");
            return;
        }
        BluetoothGattCharacteristic RTChar = RTService.getCharacteristic(DigitalNoteInfo.CHARACTERISTIC_UPLOAD_NOTIFY);
        if (RTChar == null) {
        	ULog.i(TAG,"DEVICE_DOES_NOT_SUPPORT_DISCOVERY");
            return;
        }
        	mBluetoothGatt.setCharacteristicNotification(RTChar, false);
            BluetoothGattDescriptor descriptor = RTChar.getDescriptor(DigitalNoteInfo.DESCRIPTOR_UPLOAD);
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
            isStopNotifyUpload = true;
    }
    
    public void enableDiscoveryUploadFileServiceNotify() {
        BluetoothGattService RTService = mBluetoothGatt.getService(DigitalNoteInfo.SERVICE_UPLOAD_FILE);
        BluetoothGattCharacteristic RTChar = RTService.getCharacteristic(DigitalNoteInfo.CHARACTERISTIC_UPLOAD_FILE_NOTIFY);
        mBluetoothGatt.setCharacteristicNotification(RTChar, true);
        BluetoothGattDescriptor descriptor = RTChar.getDescriptor(DigitalNoteInfo.DESCRIPTOR_REAL_TIME);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
        isNotifyUpload = true;
    }
    
    public void disableDiscoveryUploadFileServiceNotify() {
        BluetoothGattService RTService = mBluetoothGatt.getService(DigitalNoteInfo.SERVICE_UPLOAD_FILE);
        
        if (RTService == null) {
        	ULog.i(TAG,"DEVICE_DOES_NOT_SUPPORT_DISCOVERY");
            return;
        }
        BluetoothGattCharacteristic RTChar = RTService.getCharacteristic(DigitalNoteInfo.CHARACTERISTIC_UPLOAD_FILE_NOTIFY);
        if (RTChar == null) {
        	ULog.i(TAG,"DEVICE_DOES_NOT_SUPPORT_DISCOVERY");
            return;
        }
        	mBluetoothGatt.setCharacteristicNotification(RTChar, false);
            BluetoothGattDescriptor descriptor = RTChar.getDescriptor(DigitalNoteInfo.DESCRIPTOR_UPLOAD);
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
            isStopNotifyUpload = true;
    }
    
    public boolean writeCharacteristic(UUID service, UUID characteristicID, UUID descriptorID, byte[] value) {
        if (service == null || characteristicID == null) return false;

        // Set before the service lookup. Only onCharacteristicWrite clears it for non-upload
        // characteristics, and the chunked writer waits on it.
        isWritingBLE = true;

        BluetoothGattService gattService = mBluetoothGatt.getService(service);

        // A missing service triggers a fresh discovery and the caller gets false. The caller must
        // retry after discovery completes.
        if(gattService == null) {
            mBluetoothGatt.discoverServices();
            return false;
        }
        BluetoothGattCharacteristic writeChar = gattService.getCharacteristic(characteristicID);

        // With a descriptor UUID, the value goes to that descriptor instead of the characteristic,
        // and the characteristic itself is not written.
        if(descriptorID != null) {
            BluetoothGattDescriptor writeDes = writeChar.getDescriptor(descriptorID);
            writeDes.setValue(value);
            mBluetoothGatt.writeDescriptor(writeDes);
            return true;
        } else {
            ULog.i(this, "char");
            int x = 0;
            for (byte byteChar : value) {
                ULog.i(this, "writeCharacteristic[" + x++ + "] = " + String.format("0x%02X", byteChar));
            }
        }

        writeChar.setValue(value);
        mBluetoothGatt.writeCharacteristic(writeChar);
        return true;
    }
    
    /**
     * Starts as true and is cleared only when a chunked transfer begins.
     */
    private boolean Aborted = true;
    
    // Sends the packets one by one on a background thread, waiting for each write to be acknowledged
    public boolean writeCharacteristic(final UUID service, final UUID characteristicID,final ArrayList<byte[]> byteArray) {
        if (service == null || characteristicID == null) return false;
        Aborted = false;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
            	// Spins until any single write started by the other writeCharacteristic overload
            	// has been acknowledged in onCharacteristicWrite. Only then does this transfer
            	// take the same lock.
            	while(isWritingBLE){
            		
            	}
            	
            	int step = 0 ;
                isWritingBLE = true;
                int ERROR = 0;
                int prev_i = 0;
                // Cleared before the loop so the first packet is sent without waiting. After that
                // it is true from the moment a packet is written until onCharacteristicWrite sees
                // an upload-write acknowledgement.
                isTransferBigFile = false;
                for (int i = 0; i < byteArray.size(); i++) {
                    // stopBigFileTransfer sets this from another thread. The loop checks it once
                    // per packet, so at most the packet already in flight still completes.
                    if (Aborted) {
                        break;
                    }
                	
                	// Wait for the previous write; give up after about 100 polls and count a retry
                	while(isTransferBigFile){                		
                		try {  
                			step++;
                            Thread.sleep(2);  
                        } catch (InterruptedException e) {  
                            e.printStackTrace();  
                        } 
                		if(step>100){
                			 try {  
                                 Thread.sleep(20);  
                             } catch (InterruptedException e) {  
                                 e.printStackTrace();  
                             }
                			ULog.i(this, "step > 1000");
                			// ERROR counts consecutive timeouts at the same packet index and
                			// resets when a timeout happens at a different index. For example, 11
                			// timeouts in a row on packet 5 push ERROR past 10 and end the
                			// transfer with ACTION_GATT_SEND_FAIL.
                			if(prev_i == i) {
                				ULog.i(this, "ERROR = " +  ERROR);
                				ERROR++;
                			} else {
                				ERROR = 0;
                			}
                			prev_i = i;
                			
                			ULog.i(this, "Send i = " + i);
                			break;
                		}
                	}
                	
                	if(ERROR > 10 || Aborted) {                		
                		broadcastUpdate(ACTION_GATT_SEND_FAIL);
                		break;
                	}
                	
                	// Every packet is separated from the previous one by at least 8 ms, even when
                	// the acknowledgement arrived immediately.
                	try {
                        Thread.sleep(8);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                	
                	// Reset here so each packet gets its own full polling budget.
                	step = 0;

                	// Must be set before the write is issued. If set after, a fast acknowledgement
                	// could clear it first and leave the next iteration waiting for the full
                	// timeout.
                	isTransferBigFile = true;
                	
                    // Looks the service up again for every packet. A missing service or
                    // characteristic throws on this thread and ends the transfer without a
                    // completion or failure broadcast.
                    BluetoothGattCharacteristic writeChar = mBluetoothGatt.getService(service).getCharacteristic(characteristicID);
                    writeChar.setValue(byteArray.get(i));
                    mBluetoothGatt.writeCharacteristic(writeChar);
                    // The extra carries the zero-based index of the packet just written, not a
                    // byte count. A 10-packet list produces 0 through 9.
                    broadcastUpdate("com.dalnolio.btLE.ACTION_GATT_SEND_SIZE", i);
                }
                // Both locks are released on every exit from the loop: normal end, abort, or
                // failure.
                isTransferBigFile = false;
                isWritingBLE = false;
                // Completion is broadcast only when the loop ran to the end. An aborted or failed
                // transfer never reports ACTION_GATT_SEND_COMPLETE. An empty list reports
                // completion immediately.
                if(ERROR <= 10 && !Aborted) {
                	broadcastUpdate(ACTION_GATT_SEND_COMPLETE);
                }               
            }
        });
        t.start();
        return true;
    }
    
    public void stopBigFileTransfer() {
    	Aborted = true;
	}

	public DeviceInformation getDeviceInformation() {
        DeviceInformation device = new DeviceInformation();
        // Returns the deviceName field as is. The freshly created object is discarded and the
        // result is null until that field is assigned.
        device = deviceName;
        return device;
    }
	
	/**
     * Starts service discovery on the connected device, if there is one.
     */
    public void discoverService() {
        if (mBluetoothGatt != null) mBluetoothGatt.discoverServices();
    }
    
    public void enableCommandNotify() {
        BluetoothGattService RTService = mBluetoothGatt.getService(DigitalNoteInfo.SERVICE_COMMAND);
        
        if (RTService == null) {
            Log.i("NOTEPEN","DEVICE_DOES_NOT_SUPPORT_DISCOVERY");
            return;
        }
        BluetoothGattCharacteristic RTChar = RTService.getCharacteristic(DigitalNoteInfo.CHARACTERISTIC_COMMAND_NOTIFY);
        if (RTChar == null) {
        	Log.i("NOTEPEN","DEVICE_DOES_NOT_SUPPORT_DISCOVERY");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(RTChar, true);
        BluetoothGattDescriptor descriptor = RTChar.getDescriptor(DigitalNoteInfo.DESCRIPTOR_COMMAND_NOTIFY);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);

    }
    
    /**
     * Reports only the single-write and chunked-transfer lock, not whether a chunked packet is
     * awaiting acknowledgement.
     */
    public boolean isBLEBusy() {
    	return isWritingBLE;
    }
    
    public String getDevice() {
    	return mBluetoothGatt.getDevice().getName();
    }
}
