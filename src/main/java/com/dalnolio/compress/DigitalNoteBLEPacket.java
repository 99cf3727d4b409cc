package com.dalnolio.compress;

import java.util.ArrayList;

/**
 * Each packet is an opcode byte, a byte giving the payload length, then the payload, e.g.
 * {0x26,0x04,...} carries 4 payload bytes.
 */
public class DigitalNoteBLEPacket extends DigitalNoteInfo {
	
	/**
	 * Switch to real time mode
	 *
	 * @return 3-byte array of this packet
	 */
	protected static byte[] switchModeToRealTime (){
		// Same opcode as switchModeToUpload; only the last byte picks the mode.
		return new byte[]{0x21,0x01,0x00};
	}
	/**
	 * Switch to upload mode
	 *
	 * @return 3-byte array of this packet
	 */
	protected static byte[] switchModeToUpload(){
		return new byte[]{0x21,0x01,0x01};
	}
	
	/**
	 * Before this packet begins to send BLE firmware upgrade package to BLE module
	 *
	 * @return 3-byte array of this packet
	 */
	protected static byte[] updateBLESoC(){
		return new byte[]{(byte) 0xB2,0x01,0x00};
	}
	/**
	 * Before this packet begins to send Main firmware upgrade package to MCU module
	 *
	 * @return 3-byte array of this packet
	 */
	protected static byte[] updateMCU(){
		return new byte[]{(byte) 0xB2,0x01,0x01};
	}
	/**
	 * When sending files, confirm that the next packet may be sent
	 *
	 * @return 3-byte array of this packet
	 */
	protected static byte[] flowACK(){
		return new byte[]{0x23,0x01,0x00};
	}
	/**
	 * When sending files, signal that the next packet is NOT ready to be sent
	 *
	 * @return 3-byte array of this packet
	 */
	protected static byte[] flowNACK(){
		return new byte[]{0x23,0x01,0x01};
	}
	/**
	 * Request number of files in the MCU
	 *
	 * @return 3-byte array of this packet
	 */
	protected static byte[] requestDiscoveryFilecount(){
		return new byte[]{0x31,0x01,0x00};
	}
	/**
	 * Request if the FILE ENCRYPTION function is enabled in the device
	 *
	 * @return 3-byte array of this packet
	 */
	protected static byte[] requestDiscoveryFileEncryptionStatus (){
		return new byte[]{0x62,0x01,0x00};
	}
	
	/**
	 * During LIST COLLECTION and DATA TRANSFER, application is ready to
	 * initiate next command packet toward BLE Module
	 *
	 * @return 3-byte array of this packet
	 */
	protected static byte[] appReady(){
		return new byte[]{0x33,0x01,0x00};
	}
	
	/**
	 *
	 *During LIST COLLECTION and DATA TRANSFER, application is not ready to
	 *initiate next command packet toward BLE Module
	 *
	 * @return 3-byte array of this packet
	 */
	protected static byte[] appNOTReady(){
		return new byte[]{0x33,0x01,0x01};
	}
	/**
	 * Terminate file discovery and initiate data transfer.
	 *
	 * @return 3-byte array of this packet
	 */
	protected static byte[] actionAppReadyDataTranfer(){
		return new byte[]{0x34,0x01,0x00};
	}
	
	/**
	 * Once a file name has been chosen, terminate FILE DISCOVERY and
	 * initiate ‘DATA TRANSFER’.
	 *
	 * @return 3-byte array of this packet
	 */
	protected static byte[] actionDataTranfer(){
		// Returns exactly the same bytes as actionAppReadyDataTranfer.
		return new byte[]{0x34,0x01,0x00};
	}
	
	/**
	 * Terminate file discovery and initiate transfer of the newest data.
	 *
	 * @return 3-byte array of this packet
	 */
	protected static byte[] actionNewestDataTranfer (){
		return new byte[]{0x34,0x01,0x01};
	}
	
	/**
	 * While data transfer is in progress, request file size and
	 * data time of the file on transferring.
	 *
	 * @return 3-byte array of this packet
	 */
	protected static byte[] actionRequestSizeAndDataTimeOfTransferedFile (){
		return new byte[]{0x35,0x01,0x00};
	}
	
	/**
	 * Select some certain file among FILE LIST for
	 * further data transferring
	 *
	 * @return 7-byte array of this packet
	 */
	protected static byte[] selectFileName (String fileName){
		// Room for exactly 5 name bytes; a longer name throws ArrayIndexOutOfBoundsException, and
		// getBytes() uses the platform default charset.
		byte[] selectFileName = new byte[7];
		selectFileName[0] = (byte) 0xC6;
		selectFileName[1] = (byte) 0x05;
		System.arraycopy(fileName.getBytes(),0, selectFileName,2, fileName.getBytes().length);
		
		for (int i = 2; i < selectFileName.length ; i++ ){
			// Turns ASCII digits into values, so "12345" sends 01 02 03 04 05; unfilled zero bytes
			// become 0xD0.
			selectFileName[i] -= 0x30;
		}
		return selectFileName;
	}
	
	/**
	 * Stop transferring selected file
	 *
	 * @return 3-byte array of this packet
	 */
	protected static byte[] stopTransferFile (){
		return new byte[]{0x24,0x01,0x00};
	}
	
	/**
	 * Reset Flash position to 0
	 *
	 * @return 3-byte array of this packet
	 */
	protected static byte[] resetPacket(){
		return new byte[]{(byte) 0xB5,0x01,0x00};
	}
	
	/**
	 * This function synchronizes current date and time to the device.
	 *
	 * @return 6-byte array of this packet
	 */
	protected static byte[] syncDateTime (int seconds){
		// The hex digits of seconds are left-aligned and zero-padded to 8, so 0x1234 sends 12 34
		// 00 00; a digit count of 1, 3, 5 or 7 matches no branch and sends four zero bytes.
		String date = "00000000";
		if(Integer.toHexString(seconds).toString().length() == 2){
			date = Integer.toHexString(seconds).toString() + "000000";
		}else if(Integer.toHexString(seconds).toString().length() == 4){
			date = Integer.toHexString(seconds).toString() + "0000";
		}else if(Integer.toHexString(seconds).toString().length() == 6){
			date = Integer.toHexString(seconds).toString() + "00";
		}else if(Integer.toHexString(seconds).toString().length() == 8){
			date = Integer.toHexString(seconds).toString();
		}
		//xx yy zz aa
		return new byte[] {0x26,0x04,
				hexStringToBytes(date.substring(0,2))[0],
				hexStringToBytes(date.substring(2,4))[0],
				hexStringToBytes(date.substring(4,6))[0],
				hexStringToBytes(date.substring(6,8))[0]
		};

	}
	
	/**
	 * Convert HEX string to byte array
	 * @param hexString the hex digits to convert
	 * @return the byte array, or null for a null or empty string
	 */
	private static byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		// toHexString gives lowercase, and charToByte only knows uppercase digits.
		hexString = hexString.toUpperCase();
		// An odd last digit is dropped.
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}
	/**
	 * @param c an upper case hex digit
	 * @return the value of the digit
	 */
	private static byte charToByte(char c) {
		// indexOf returns -1 for a char not in the table.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
	
	/**
	 * This function queries the current pen S/N.
	 *
	 * @return 3-byte array of this packet
	 */
	protected static byte[] querySNnumberPacket(){
		return new byte[]{0x70,0x01,0x00};
	}
	
	protected static byte[] queryPageCodePacket(){
		return new byte[]{0x3A,0x01,0x00};
	}
	
	/**
	 * This function queries Bluetooth firmware version of the device.
	 *
	 * @return 3-byte array of this packet
	 */
	protected static byte[] queryBLEFWVersion(){
		return new byte[] {0x27,0x01,0x00};
	}
	
	/**
	 * This function queries MCU firmware version of the device.
	 *
	 * @return 3-byte array of this packet
	 */
	protected static byte[] queryMCUFWVersion(){
		return new byte[] {0x27,0x01,0x01};
	}

	/**
	 *
	 * This function queries current time from the device.
	 * @return 3-byte array of this packet
	 */
	protected static byte[] queryDeviceTime(){
		return new byte[]{0x26,0x01,0x00};
	}

	/**
	 * This function queries both Bluetooth and MCU firmware versions of the device.
	 *
	 * @return 3-byte array of this packet
	 */
	protected static byte[] queryBothFWVersion(){return new byte[]{0x27,0x01,0x02};}
	
	/**
	 * This function indicates beginning of start of firmware update.
	 *
	 * @return 3-byte array of this packet
	 */
	protected static byte[] firmwareFileStart(){
		return new byte[]{(byte) 0xD1,0x01,(byte) 0xBE};
	}
	
	/**
	 * This function indicates end of firmware update.
	 *
	 * @return 3-byte array of this packet
	 */
	protected static byte[] firmwareFileEnd(){
		return new byte[]{(byte) 0xD1,0x01,(byte) 0xED};
	}
	
	/**
	 * This function builds a packet carrying the given CRC, bytes in reverse order.
	 *
	 * @return 6-byte array of this packet
	 */
	protected static byte[] setCRCPacket(byte[] CRC){
		// CRC must have at least 4 bytes; CRC[3] goes first.
		return new byte[] {(byte) 0xD2,0x04,CRC[3],CRC[2],CRC[1],CRC[0]};
	}
	
	protected static byte[] getBatteryChargingStatus (){
		return new byte []{0x29,0x01,0x00};
	}
	
	protected static byte[] transferFileComplete(){
		return new byte[]{0x39,0x01,0x00};
	}
		
	protected static byte[] transferFileFail(){
		return new byte[]{0x39,0x01,0x01};
	}
		
	protected byte[] getDeviceNameCommand(){
		return new byte[] {0x2B,0x01,0x00};
	}
	/**
	 * This function sets device name for device.
	 * The name may have at most 14 bytes.
	 *
	 * @param DeviceName The new device name
	 *
	 * @return list holding the packet, empty if the name is empty or too long
	 */
	protected static ArrayList<byte[]> setDeviceNamePacket(String DeviceName) {
		ArrayList<byte[]> arrayByte = new ArrayList<byte[]>();
		System.out.println(DeviceName);
		byte[] deviceName = DeviceName.getBytes();
		// The limit counts bytes in the default charset, so a multi-byte character uses more than
		// one of the 14.
		if (deviceName.length <= 14 && deviceName.length != 0) {
			byte[] device = new byte[(2 + deviceName.length)];

			device[0] = 0x2B;
			// The length byte equals the name's byte count, so the packet is 2 + n bytes.
			device[1] = (byte) deviceName.length;
			System.arraycopy(deviceName, 0, device, 2, deviceName.length);
			arrayByte.add(device);
			System.out.println(toHexadecimal(device));
			return arrayByte;
		} else {
			return arrayByte;
		}
	}
	
	/**
	 * Turn byte array into a hexadecimal string
	 * @param digest bytes to convert
	 * @return hexadecimal string
	 */
	private static String toHexadecimal(byte[] digest){
		String hash = "";
		for(byte aux : digest) {
			int b = aux & 0xff;
			if (Integer.toHexString(b).length() == 1) hash += "0";
			hash += Integer.toHexString(b);
		}
		return hash;
	}
	/**
	 * This is File encrption setting function though pairing.
	 *
	 * @param TheKey encryption key
	 * @return list of 11-byte packets
	 */
	protected static ArrayList<byte[]> setFileEncryptionPacket (String TheKey){
		ArrayList<byte[]> arrayByte = new ArrayList<byte[]>();
		byte[] theKey = TheKey.getBytes();
		// The key length is checked before the newline is added, so 1 to 7 bytes give one packet
		// and 8 bytes give two.
		if(theKey.length <= 8 && theKey.length != 0 ) {
			TheKey += "\n";
			theKey = TheKey.getBytes();
			for(int i = 0; i < (theKey.length+7)/8; i++){
				byte []device = new byte[11];
				device[0] = 0x60;
				device[1] = 0x09;
				// Third byte 0x01 sets the key; removeFileEncryptionPacket sends 0x00 with the
				// same opcode.
				device[2] = 0x01;
				// At most 8 bytes per packet; "abc" plus newline fills bytes 3 to 6 and leaves 7
				// to 10 zero.
				System.arraycopy(theKey,(8*i),device,3, Math.min(8, theKey.length-8*i) );
				arrayByte.add(device);
			}
			return arrayByte;
		}else{
			return arrayByte;
		}
	}
	
		/**
	 * This is File encrption removing function though pairing.
	 * @param TheKey encryption key
	 * @return list of 11-byte packets
	 */
			protected static ArrayList<byte[]> removeFileEncryptionPacket (String TheKey){
				ArrayList<byte[]> arrayByte = new ArrayList<byte[]>();
				byte[] theKey = TheKey.getBytes();
				if(theKey.length <= 8 && theKey.length != 0 ) {
					TheKey += "\n";
					theKey = TheKey.getBytes();
					for(int i = 0; i < (theKey.length+7)/8; i++){
						byte []device = new byte[11];
						device[0] = 0x60;
						device[1] = 0x09;
						// Same layout as setFileEncryptionPacket, with 0x00 in the third byte.
						device[2] = 0x00;
						System.arraycopy(theKey,(8*i),device,3, Math.min(8, theKey.length-8*i) );
						arrayByte.add(device);
					}
					return arrayByte;
				}else{
					return arrayByte;
				}

			}
	
	/**
	 * This is File encrption verifying function though pairing.
	 * @param TheKey encryption key
	 *
	 * @return list of 11-byte packets
	 */
			protected static ArrayList<byte[]> verifyFileEncryptionPacket (String TheKey){
				ArrayList<byte[]> arrayByte = new ArrayList<byte[]>();
				byte[] theKey = TheKey.getBytes();
				if(theKey.length <= 8 && theKey.length != 0 ) {
					TheKey += "\n";
					theKey = TheKey.getBytes();
					for(int i = 0; i < (theKey.length+7)/8; i++){
						byte []device = new byte[11];
						// Unlike set and remove, this uses opcode 0x64 with 0x02 in the third
						// byte.
						device[0] = 0x64;
						device[1] = 0x09;
						device[2] = 0x02;
						System.arraycopy(theKey,(8*i),device,3, Math.min(8, theKey.length-8*i) );
						arrayByte.add(device);
					}
					return arrayByte;
				}else{
					return arrayByte;
				}
			}
			
			protected static byte[] resetUserInfoPacket(){
				return new byte[]{(byte) 0xE1,0x01,0x00};
			}
			protected static byte[] resetHardwarePacket(){
				return new byte[]{0x25,0x01,0x00};
			}
			protected static byte[] resetFactoryPacket(){
				// Same opcode as resetHardwarePacket; the last byte picks factory reset.
				return new byte[]{0x25,0x01,0x01};
			}
			/**
			 * This function enables MCU as USB function
			 * @return 3-byte array of this packet
			 */
			protected static byte[] enableUsbFunction(){
				return new byte[] {0x76,0x01,0x01};
			}
			/**
			 * This function queries existance of USB function
			 * @return 3-byte array of this packet
			 */
			
			protected static byte[] queryUsbFunction(){
				// 0xFF in the payload asks for the state instead of setting it.
				return new byte[] {0x76,0x01,(byte) 0xFF};
			}
			protected byte[] getBatteryState (){
				// Same bytes as getBatteryChargingStatus.
				return new byte []{0x29,0x01,0x00};
			}
		public static byte[] queryDeviceID(){
			return new byte[] {(byte) 0xBE,0x01,0x00};
		}

}
