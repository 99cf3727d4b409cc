/*
 * Base callback with empty device hooks that also records the last scan and Bluetooth states the
 * scanner reported. A subclass overriding onBLeScanStatusChanged or onBluetoothStatusChanged must
 * call super for getBLeScanStatus and getBluetoothStatus to stay current.
 */
package com.dalnolio.digitalNoteLE;

import android.bluetooth.BluetoothDevice;

public abstract class DigitalNoteScannerCallBack
{
	private boolean bleScanStatus;
	private boolean bluetoothStatus;

	public boolean getBLeScanStatus()
	{
		return bleScanStatus;
	}

	public boolean getBluetoothStatus()
	{
		return bluetoothStatus;
	}
	/**
	 * 当一个设备被找到的时候触发
	 * @param device
	 * @param rssi
	 * @param scanRecord
	 */
	public void onBLeDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord)
	{
	}

	public void onBLeScanStatusChanged(boolean newStatus)
	{
		this.bleScanStatus = newStatus;
	}

	public void onBluetoothStatusChanged(boolean newStatus)
	{
		this.bluetoothStatus = newStatus;
	}

	/**
	 * 实时寻找蓝牙设备时触发的事件
	 * @param device
	 * @param rssi
	 * @param scanRecord
	 */
	public void onRealTimeBLeDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord)
	{
	}
}
