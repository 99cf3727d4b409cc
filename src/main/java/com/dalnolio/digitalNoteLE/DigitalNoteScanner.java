/*
 * Wraps a BluetoothAdapter and a BleDevicesScanner to run timed Bluetooth LE scans and report the
 * results to a DigitalNoteScannerCallBack. Each raw scan hit goes straight to
 * onRealTimeBLeDeviceFound on the scan callback's thread. Device-found, scan on/off and Bluetooth
 * on/off events are posted through mHandler and delivered on the thread whose Looper it is bound
 * to. discoverDevice starts a scan plus a helper thread that posts scan-off when the scanner
 * stops. setBluetoothAdapterEnable switches the adapter and then posts its state.
 */
package com.dalnolio.digitalNoteLE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.dalnolio.digitalNote.DigitalNoteConnectorInfo;

public class DigitalNoteScanner extends DigitalNoteConnectorInfo implements
	BluetoothAdapter.LeScanCallback
{
	public static final int SCAN_TYPE_AUTO = 9090;
	public static final int SCAN_TYPE_SEARCH = 8080;

	/**
	 * Read only when discoverDevice starts a scan, so setScanPeriod affects the next scan, not one
	 * already running.
	 */
	private int SCAN_PERIOD = 3000; // 扫描时间

	private final int HANDLER_SEARCH_DEVICE_FOUND = 9901;
	private final int HANDLER_BT_STATUS_CHANGE = 9902;
	private final int HANDLER_SCAN_STATUS_CHANGE = 9903;

	private BluetoothAdapter bluetoothAdapter;
	private Context context;
	DigitalNoteScannerCallBack callback;
	Handler mHandler;
	BleDevicesScanner scanner;

	public DigitalNoteScanner(Context context, DigitalNoteScannerCallBack callback)
	{
		this.context = context;
		this.callback = callback;

		BluetoothManager bluetoothManager = (BluetoothManager) context
			.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();

		// The no-argument Handler binds to the Looper of the thread running this constructor, so
		// that thread must have one, such as the main thread. For status messages, arg1 is 1 for
		// on and 0 for off.
		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case HANDLER_SEARCH_DEVICE_FOUND:
						// Each message carries its own device, RSSI (arg1) and scan record, so
						// scans that arrive before this runs are each reported.
						Object[] found = (Object[]) msg.obj;
						DigitalNoteScanner.this.callback.onBLeDeviceFound((BluetoothDevice) found[0], msg.arg1, (byte[]) found[1]);
						break;
					case HANDLER_SCAN_STATUS_CHANGE:
						DigitalNoteScanner.this.callback.onBLeScanStatusChanged(msg.arg1 != 0);
						break;
					case HANDLER_BT_STATUS_CHANGE:
						DigitalNoteScanner.this.callback.onBluetoothStatusChanged(msg.arg1 != 0);
						break;
				}
			}
		};

		scanner = new BleDevicesScanner(bluetoothAdapter, this);
	}

	public boolean discoverDevice()
	{
		if (!isBLEEnabled())
		{
			mHandler.obtainMessage(HANDLER_BT_STATUS_CHANGE, 0, 0).sendToTarget();
			return false;
		}
		mHandler.obtainMessage(HANDLER_SCAN_STATUS_CHANGE, 1, 0).sendToTarget();
		//开始扫描
		scanner.setScanPeriod(SCAN_PERIOD);
		scanner.start();

		// Polls every 200 ms, and the finally block posts scan-off even if the wait is
		// interrupted.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					//等扫描结束
					while (scanner.isScanning())
					{
						Thread.sleep(200);
					}
				} catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
					e.printStackTrace();
				}finally{
					mHandler.obtainMessage(HANDLER_SCAN_STATUS_CHANGE, 0, 0).sendToTarget();
				}
			}
		}).start();

		return true;
	}

	public BluetoothAdapter getBluetoothAdapter()
	{
		return bluetoothAdapter;
	}

	public boolean isBLEEnabled()
	{
		return bluetoothAdapter.isEnabled();
	}

	public boolean isBLESupport()
	{
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public boolean isScanning()
	{
		return scanner.isScanning();
	}

	@Override
	public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord)
	{
		callback.onRealTimeBLeDeviceFound(device, rssi, scanRecord);
		// onRealTimeBLeDeviceFound has already run on the scan callback's thread, and the same hit
		// is now queued for onBLeDeviceFound on the handler's thread.
		mHandler.obtainMessage(HANDLER_SEARCH_DEVICE_FOUND, rssi, 0, new Object[]{device, scanRecord}).sendToTarget();
	}

	/**
	 * 打开或关闭蓝牙功能
	 * @param isOpen
	 */
	public void setBluetoothAdapterEnable(boolean isOpen){
		if (isOpen) {
			// A refused request is reported as "off" at once.
			if (!bluetoothAdapter.enable()) {
				mHandler.obtainMessage(HANDLER_BT_STATUS_CHANGE, 0, 0).sendToTarget();
				return;
			}
			
			// Waits in 50 ms steps until the adapter reports enabled or the thread is interrupted,
			// then posts the adapter's status.
			new Thread(new Runnable() {
				@Override
				public void run() {
					while(!isBLEEnabled()) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							break;
						}
					}
					mHandler.obtainMessage(HANDLER_BT_STATUS_CHANGE, isBLEEnabled() ? 1 : 0, 0).sendToTarget();
				}
			}).start();
		} else {
			bluetoothAdapter.disable();
			mHandler.obtainMessage(HANDLER_BT_STATUS_CHANGE, 0, 0).sendToTarget();
		}
	}

	public void setScanPeriod(int period)
	{
		SCAN_PERIOD = period;
	}

	public void stopDiscover()
	{
		scanner.stop();
		// A wait thread from discoverDevice that is still polling posts another scan-off once it
		// sees the scanner stop, so the callback can receive off twice.
		mHandler.obtainMessage(HANDLER_SCAN_STATUS_CHANGE, 0, 0).sendToTarget();
	}
}
