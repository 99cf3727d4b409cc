/*
 * Loads a file of fixed 8-byte point records into a list of DigitalNotePoint on the first
 * getPointArrayList call, then caches the result until updateFilePath resets it. Any malformed
 * input leaves the cached list null rather than partly filled.
 */
package com.dalnolio.model;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dalnolio.digitalNote.IntegerCompute;

import digitalNoteUtils.ULog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CreatePointData
{
	private final int pointDataLength = 8;
	private String filePath;
	private ArrayList pointArray;
	private boolean isDataCreate  = false;
	
	public CreatePointData(String path){
		filePath = null;
		filePath = path;
		pointArray = new ArrayList();
	}
	private void createPoint()
	{
		isDataCreate = true;
		byte[] tempData = readFile(filePath);
		// Rejects a missing file or one whose size is not a multiple of 8. For example, 24 bytes
		// give three points and 20 bytes give null.
		if(tempData == null||tempData.length%pointDataLength != 0){
			pointArray = null;
			return;
		}
		int tempNum = tempData.length/pointDataLength;
		for(int i = 0; i < tempNum; i++)
		{
			// Each record starts with two 0xff marker bytes, followed by X, Y and pressure as
			// 16-bit unsigned values at offsets 2, 4 and 6.
			if(tempData[i*pointDataLength+0] !=(byte)0xff || tempData[i*pointDataLength+1] !=(byte)0xff)
			{
				pointArray = null;
				return;
			}
			int positionX = new IntegerCompute(tempData).getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, i*pointDataLength+2);
			int positionY = new IntegerCompute(tempData).getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, i*pointDataLength+4);
			int pressure = new IntegerCompute(tempData).getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, i*pointDataLength+6);
			DigitalNotePoint point = new DigitalNotePoint(positionX, positionY, pressure);
			pointArray.add(point);
		}
	}
	
	private byte[] readFile(String path)
	{
		byte[] buffer = null;
		try
		{
			File file = new File(path);
			FileInputStream fin = new FileInputStream(file);
			int length = fin.available();
			buffer = new byte[length];
			fin.read(buffer);
			fin.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		if(buffer == null)
		{
			return null;
		}
		return buffer;
	}
	
	public ArrayList getPointArrayList(){
		// isDataCreate is set before parsing, so a failed parse is cached as null and is not
		// retried until updateFilePath is called.
		if(isDataCreate){
			return pointArray;
		}
		ULog.i(this, "startTime = "+System.currentTimeMillis());
		createPoint();
		ULog.i(this, "endTime = "+System.currentTimeMillis());
		return pointArray;
	}
	
	public void updateFilePath(String filePath){
		this.filePath = filePath;
		pointArray = new ArrayList();
		isDataCreate =false;
	}
}
