/*
 * Builds the raw byte packets for device commands; each call returns a newly allocated array or
 * list and reads no fields. Most commands are three bytes: an opcode, a length byte of 0x01, and
 * one parameter byte. Related commands share an opcode and differ only in that parameter. Longer
 * packets put a payload after the opcode and a length byte: a four-byte timestamp, a device name,
 * a reversed CRC, or a file name. The name and file builders return an ArrayList of packets, or an
 * empty list when the name's byte length is out of range, and the private hex helpers turn the
 * timestamp into bytes and print the name packet.
 */
package com.dalnolio.ble;

import java.util.ArrayList;

/**
 * Builds the control point command packets sent to the device.
 */
public class DeviceCommands extends DeviceCommandBase {

	/**
	 * Get Device ID
	 */
	public static byte[] queryDeviceID() {
		final byte[] command = new byte[3];
		command[0] = (byte) 0xBE;
		command[1] = 0x01;
		command[2] = 0x00;
		return command;
	}

	/**
	 * Plug-In USB
	 */
	protected static byte[] enableUsbFunction() {
		final byte[] command = new byte[3];
		command[0] = (byte) 0x76;
		command[1] = 0x01;
		command[2] = 0x01;
		return command;
	}

	/**
	 * Query Plug-In USB function
	 */
	protected static byte[] queryUsbFunction() {
		// Same opcode 0x76 as enableUsbFunction; only the parameter byte differs, 0xFF here and
		// 0x01 there.
		final byte[] command = new byte[3];
		command[0] = (byte) 0x76;
		command[1] = 0x01;
		command[2] = (byte) 0xFF;
		return command;
	}

	/**
	 * Get Battery State
	 */
	protected byte[] getBatteryState() {
		// Instance method, unlike most builders here, so it needs a DeviceCommands object to call.
		final byte[] command = new byte[3];
		command[0] = 0x29;
		command[1] = 0x01;
		command[2] = 0x00;
		return command;
	}

	/**
	 * Request Battery Charging State
	 */
	protected static byte[] getBatteryChargingStatus() {
		final byte[] command = new byte[3];
		command[0] = 0x29;
		command[1] = 0x01;
		command[2] = 0x00;
		return command;
	}

	/**
	 * Flow control acknowledge
	 */
	protected static byte[] flowACK() {
		// ACK and NACK share opcode 0x23; the parameter is 0x00 for ACK and 0x01 for NACK.
		final byte[] command = new byte[3];
		command[0] = 0x23;
		command[1] = 0x01;
		command[2] = 0x00;
		return command;
	}

	/**
	 * Flow control negative acknowledge
	 */
	protected static byte[] flowNACK() {
		final byte[] command = new byte[3];
		command[0] = 0x23;
		command[1] = 0x01;
		command[2] = 0x01;
		return command;
	}

	/**
	 * Reset device by ControlPoint
	 */
	protected static byte[] resetPacket() {
		final byte[] command = new byte[3];
		command[0] = (byte) 0xB5;
		command[1] = 0x01;
		command[2] = 0x00;
		return command;
	}

	/**
	 * Query device time
	 */
	protected static byte[] queryDeviceTime() {
		// Opcode 0x26 is also used by syncDateTime, where the length byte is 0x04 and four
		// timestamp bytes follow; here a single 0x00 byte follows.
		final byte[] command = new byte[3];
		command[0] = (byte) 0x26;
		command[1] = 0x01;
		command[2] = 0x00;
		return command;
	}

	/**
	 * Sync Time by ControlPoint
	 * @param timestamp 4 byte timestamp
	 */
	protected static byte[] syncDateTime(final int timestamp) {
		String command_1;
		int len;

		// Convert 'int timestamp'
		// into String-format
		int addition = 0;
		// Integer.toHexString gives lowercase digits with no leading zeros, 1 to 8 characters
		// long; a negative timestamp always gives 8, in two's complement.
		command_1 = Integer.toHexString(timestamp).toString();

		len = command_1.length();
		// pad with zeros on the right up to eight digits; any other length becomes all zeros
		switch (len) {
		case 2:
			addition = 6;
			break;
		case 4:
			addition = 4;
			break;
		case 6:
			addition = 2;
			break;
		case 8:
			addition = 0;
			break;
		default:
			command_1 = "00000000";
			break;
		}

		// Worked case: timestamp 0x1234 gives "1234", which has length 4, so four '0' characters
		// are appended to make "12340000", and the packet is 26 04 12 34 00 00. A three-digit
		// string such as "abc" hits the default and sends 00 00 00 00.
		for (int count = 0; count < addition; count++) {
			command_1 += '0';
		}
		final byte[] tempbuf = new byte[4];

		// Opcode, length byte, then the four timestamp bytes: six bytes in all.
		final byte[] command = new byte[(tempbuf.length + 2)];

		// Each two-character slice becomes one byte through hexStringToBytes, which upper-cases
		// first so the lowercase digits from toHexString are accepted; the bytes keep the string's
		// left-to-right order.
		final byte[] buf_1 = hexStringToBytes(command_1.substring(0, 2));
		final byte[] buf_2 = hexStringToBytes(command_1.substring(2, 4));
		final byte[] buf_3 = hexStringToBytes(command_1.substring(4, 6));
		final byte[] buf_4 = hexStringToBytes(command_1.substring(6, 8));
		tempbuf[0] = buf_1[0];
		tempbuf[1] = buf_2[0];
		tempbuf[2] = buf_3[0];
		tempbuf[3] = buf_4[0];

		command[0] = 0x26;
		command[1] = (byte) tempbuf.length;

		System.arraycopy(tempbuf, 0, command, 2, tempbuf.length);

		return command;
	}

	/**
	 * Start data transfer
	 */
	protected static byte[] actionDataTranfer() {
		final byte[] command = new byte[3];
		command[0] = 0x34;
		command[1] = 0x01;
		command[2] = 0x00;
		return command;
	}

	/**
	 * Tells the device the app is ready
	 */
	protected static byte[] appReady() {
		final byte[] command = new byte[3];
		command[0] = 0x33;
		command[1] = 0x01;
		command[2] = 0x00;
		return command;
	}

	/**
	 * Tells the device the app is not ready
	 */
	protected static byte[] appNOTReady() {
		// appReady and appNOTReady share opcode 0x33; only the parameter differs, 0x00 versus
		// 0x01.
		final byte[] command = new byte[3];
		command[0] = 0x33;
		command[1] = 0x01;
		command[2] = 0x01;
		return command;
	}

	/**
	 * Instance method; it sends opcode 0x2B with a single 0x00 byte, while setDeviceNamePacket
	 * sends 0x2B with the name as payload.
	 */
	protected byte[] getDeviceNameCommand() {
		final byte[] command = new byte[3];
		command[0] = (byte) 0x2B;
		command[1] = 0x01;
		command[2] = 0x00;
		return command;
	}

	/**
	 * Builds the packet that sets the name of the device
	 * @param deviceName - The name for the device
	 */
	protected static ArrayList setDeviceNamePacket(final String deviceName) {
		final ArrayList commandPacket = new ArrayList();
		System.out.println(deviceName);
		final byte[] deviceNameBytes;
		// String.getBytes uses the platform default charset, so the limit below checks the byte
		// count, not the char count; a null name throws NullPointerException here.
		deviceNameBytes = deviceName.getBytes();

		// Names of 1 to 14 bytes are accepted; an empty or longer name yields an empty list and no
		// hex is printed. Example: "Band" gives one 6-byte packet, 2B 04 followed by the four name
		// bytes.
		if ((deviceNameBytes.length > 14) || (deviceNameBytes.length == 0)) {
			return commandPacket;
		}

		final byte[] commandPacketLast = new byte[2 + deviceNameBytes.length];
		commandPacketLast[0] = 0x2B;
		commandPacketLast[1] = (byte) deviceNameBytes.length;

		System.arraycopy(deviceNameBytes, 0, commandPacketLast, 2, deviceNameBytes.length);

		commandPacket.add(commandPacketLast);
		// Logs the finished packet as lowercase hex on standard output.
		System.out.println(toHexadecimal(commandPacketLast));
		return commandPacket;
	}

	/**
	 * Appends "\n" and splits the result into 8-byte packets, the last one padded with zeros. A
	 * name of up to 7 bytes plus "\n" makes one packet, an 8-byte name two. Here sub-command 0x01
	 * is set; verify uses 0x02 and remove uses 0x00.
	 */
	protected static ArrayList setFileEncryptionPacket(final String fileName) {
		final ArrayList commandPackets = new ArrayList();

		final byte[] fileNameBytes;
		fileNameBytes = fileName.getBytes();

		// The limit applies to the name alone, before "\n" is appended, so at most 9 bytes and two
		// packets are produced.
		if ((fileNameBytes.length > 8) || (fileNameBytes.length == 0)) {
			return commandPackets;
		}

		final String newString = fileName.concat("\n");
		final byte[] newStringByte = newString.getBytes();

		for (int packnum = 0; packnum < (newStringByte.length + 7) / 8; packnum++) {
			// Each packet is 11 bytes: opcode, length 0x09 (the sub-command plus eight data
			// bytes), sub-command, then data. The length byte stays 0x09 even for a zero-padded
			// last packet.
			final byte[] commandPacketi = new byte[8 + 3];
			commandPacketi[0] = (byte) 0x60;
			commandPacketi[1] = 0x09;
			commandPacketi[2] = 0x01;
			System.arraycopy(newStringByte, (8 * packnum), commandPacketi, 3,
					Math.min(8, newStringByte.length - 8 * packnum));
			commandPackets.add(commandPacketi);
		}
		return commandPackets;
	}

	/**
	 * Opcode 0x62 with a single 0x00 parameter byte.
	 */
	protected static byte[] requestDiscoveryFileEncryptionStatus() {
		final byte[] command = new byte[3];
		command[0] = (byte) 0x62;
		command[1] = 0x01;
		command[2] = 0x00;
		return command;

	}

	/**
	 * Expects a name of at most 5 bytes. A longer one makes arraycopy throw
	 * IndexOutOfBoundsException, and a shorter one leaves trailing zero bytes before the loop
	 * below.
	 */
	protected static byte[] selectFileName(final String filename) {
		final byte[] command = new byte[7];
		command[0] = (byte) 0x0C6;
		command[1] = 0x05;
		final byte[] fileByteArray = filename.getBytes();
		System.arraycopy(fileByteArray, 0, command, 2, filename.getBytes().length);

		// Perform byte filtering on the file name bytes
		for (int index = 2; index < command.length; index++) {
			// Subtracts ASCII '0' (48), so a digit character becomes its value: "12345" gives C6
			// 05 01 02 03 04 05. Positions left at zero by a short name become (byte) -48, that is
			// 0xD0.
			command[index] = (byte) (command[index] - 48);
		}
		return command;
	}

	/**
	 * Same packet layout and name limits as setFileEncryptionPacket, but with opcode 0x64 and
	 * sub-command 0x02.
	 */
	protected static ArrayList verifyFileEncryptionPacket(final String fileName) {
		final ArrayList commandPackets = new ArrayList();

		final byte[] fileNameBytes;
		fileNameBytes = fileName.getBytes();

		if ((fileNameBytes.length > 8) || (fileNameBytes.length == 0)) {
			return commandPackets;
		}

		final String newString = fileName.concat("\n");
		final byte[] newStringByte = newString.getBytes();

		for (int packnum = 0; packnum < (newStringByte.length + 7) / 8; packnum++) {
			final byte[] commandPacketi = new byte[8 + 3];
			commandPacketi[0] = (byte) 0x64;
			commandPacketi[1] = 0x09;
			commandPacketi[2] = 0x02;
			System.arraycopy(newStringByte, (8 * packnum), commandPacketi, 3,
					Math.min(8, newStringByte.length - 8 * packnum));
			commandPackets.add(commandPacketi);
		}

		return commandPackets;
	}

	/**
	 * Same opcode 0x60 as setFileEncryptionPacket; only the sub-command byte, 0x00 here, tells the
	 * two apart.
	 */
	protected static ArrayList removeFileEncryptionPacket(final String fileName) {
		final ArrayList commandPackets = new ArrayList();

		final byte[] fileNameBytes;
		fileNameBytes = fileName.getBytes();

		if ((fileNameBytes.length > 8) || (fileNameBytes.length == 0)) {
			return commandPackets;
		}

		final String newString = fileName.concat("\n");
		final byte[] newStringByte = newString.getBytes();

		for (int packnum = 0; packnum < (newStringByte.length + 7) / 8; packnum++) {
			final byte[] commandPacketi = new byte[8 + 3];
			commandPacketi[0] = (byte) 0x60;
			commandPacketi[1] = 0x09;
			commandPacketi[2] = 0x00;
			System.arraycopy(newStringByte, (8 * packnum), commandPacketi, 3,
					Math.min(8, newStringByte.length - 8 * packnum));
			commandPackets.add(commandPacketi);
		}

		return commandPackets;
	}

	/**
	 * Needs at least four bytes in tempbuf, or it throws ArrayIndexOutOfBoundsException; only the
	 * first four are used. Example: {11 22 33 44} gives D2 04 44 33 22 11.
	 */
	public static byte[] setCRCPacket(final byte[] tempbuf) {
		final byte[] command = new byte[6];
		command[0] = (byte) 0x0D2;
		command[1] = 0x04;
		// reverse the byte order of the crc
		command[2] = tempbuf[3];
		command[3] = tempbuf[2];
		command[4] = tempbuf[1];
		command[5] = tempbuf[0];
		return command;
	}

	private static byte charToByte(final char c) {
		// Returns the digit's value from 0 to 15, or -1 for a character outside the uppercase hex
		// set.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	/**
	 * Returns null for null or empty input. Two characters make one byte, high nibble first, and
	 * an odd trailing character is dropped because length rounds down. Example: "1a" is
	 * upper-cased to "1A" and gives {0x1A}.
	 */
	private static byte[] hexStringToBytes(final String hexString) {
		String tempString = "";
		if ((hexString == null) || hexString.equals("")) {
			return null;
		}
		tempString = hexString.toUpperCase();

		final int length = tempString.length() / 2;
		final char[] hexChars = tempString.toCharArray();
		final byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			final int pos = i * 2;
			d[i] = (byte) ((charToByte(hexChars[pos]) << 4) | charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	private static String toHexadecimal(final byte[] array) {
		String hexString = "";

		for (final byte b : array) {
			// Masking makes the byte unsigned, so 0xB5 prints as "b5" rather than a negative
			// value; one-digit values get a leading 0, so each byte always takes two characters.
			final int intVal = b & 0xff;
			if (Integer.toHexString(intVal).length() == 1) {
				hexString += "0" + Integer.toHexString(intVal);
			} else {
				hexString += Integer.toHexString(intVal);
			}
		}

		return hexString;
	}

	/**
	 * The three version queries share opcode 0x27 and differ only in the parameter: 0x00, 0x01 and
	 * 0x02.
	 */
	protected static byte[] queryBLEFWVersion() {
		final byte[] command = new byte[3];
		command[0] = 0x27;
		command[1] = 0x01;
		command[2] = 0x00;
		return command;
	}

	protected static byte[] queryMCUFWVersion() {
		final byte[] command = new byte[3];
		command[0] = 0x27;
		command[1] = 0x01;
		command[2] = 0x01;
		return command;
	}

	protected static byte[] queryBothFWVersion() {
		final byte[] command = new byte[3];
		command[0] = 0x27;
		command[1] = 0x01;
		command[2] = 0x02;
		return command;
	}

	protected static byte[] requestDiscoveryFilecount() {
		final byte[] command = new byte[3];
		command[0] = 0x31;
		command[1] = 0x01;
		command[2] = 0x00;
		return command;
	}

	/**
	 * Both resets share opcode 0x25: parameter 0x01 here and 0x00 in resetHardwarePacket.
	 */
	protected static byte[] resetFactoryPacket() {
		final byte[] command = new byte[3];
		command[0] = 0x25;
		command[1] = 0x01;
		command[2] = 0x01;
		return command;
	}

	protected static byte[] resetHardwarePacket() {
		final byte[] command = new byte[3];
		command[0] = 0x25;
		command[1] = 0x01;
		command[2] = 0x00;
		return command;
	}

	protected static byte[] queryPageCodePacket() {
		final byte[] command = new byte[3];
		command[0] = 0x3A;
		command[1] = 0x01;
		command[2] = 0x00;
		return command;
	}

	protected static byte[] querySNnumberPacket() {
		final byte[] command = new byte[3];
		command[0] = 0x70;
		command[1] = 0x01;
		command[2] = 0x00;
		return command;
	}

	/**
	 * Opcode 0x34 with parameter 0x01; actionDataTranfer and actionAppReadyDataTranfer both send
	 * 34 01 00.
	 */
	protected static byte[] actionNewestDataTranfer() {
		final byte[] command = new byte[3];
		command[0] = 0x34;
		command[1] = 0x01;
		command[2] = 0x01;
		return command;
	}

	protected static byte[] actionAppReadyDataTranfer() {
		final byte[] command = new byte[3];
		command[0] = 0x34;
		command[1] = 0x01;
		command[2] = 0x00;
		return command;

	}

	protected static byte[] stopTransferFile() {
		final byte[] command = new byte[3];
		command[0] = 0x24;
		command[1] = 0x01;
		command[2] = 0x00;
		return command;

	}

	protected static byte[] resetUserInfoPacket() {
		final byte[] command = new byte[3];
		command[0] = (byte) 0xE1;
		command[1] = 0x01;
		command[2] = 0x00;
		return command;

	}

	/**
	 * Mode opcode 0x21: parameter 0x00 here and 0x01 in switchModeToUpload.
	 */
	public static byte[] switchModeToRealTime() {
		final byte[] command = new byte[3];
		command[0] = 0x21;
		command[1] = 0x01;
		command[2] = 0x00;
		return command;

	}

	public static byte[] switchModeToUpload() {
		final byte[] command = new byte[3];
		command[0] = 0x21;
		command[1] = 0x01;
		command[2] = 0x01;
		return command;

	}

	/**
	 * Tells the device to update its MCU firmware
	 */
	protected static byte[] updateMCU() {
		// Both update commands use opcode 0xB2; 0x01 here and 0x00 in updateBLESoC.
		final byte[] command = new byte[3];
		command[0] = (byte) 0xB2;
		command[1] = 0x01;
		command[2] = 0x01;
		return command;
	}

	/**
	 * Tells the device to update its BLE SoC firmware
	 */
	protected static byte[] updateBLESoC() {
		final byte[] command = new byte[3];
		command[0] = (byte) 0xB2;
		command[1] = 0x01;
		command[2] = 0x00;
		return command;
	}

	/**
	 * Completion and failure share opcode 0x39, with parameter 0x00 and 0x01.
	 */
	protected static byte[] transferFileComplete() {
		final byte[] command = new byte[3];
		command[0] = 0x39;
		command[1] = 0x01;
		command[2] = 0x00;
		return command;
	}

	/**
	 * Data transfer failure
	 */
	protected static byte[] transferFileFail() {
		final byte[] command = new byte[3];
		command[0] = 0x39;
		command[1] = 0x01;
		command[2] = 0x01;
		return command;
	}

	protected static byte[] actionRequestSizeAndDataTimeOfTransferedFile() {
		final byte[] command = new byte[3];
		command[0] = 0x35;
		command[1] = 0x01;
		command[2] = 0x00;
		return command;
	}

	/**
	 * Start and end share opcode 0xD1; only the marker byte differs, 0xBE here and 0xED in
	 * firmwareFileEnd.
	 */
	protected static byte[] firmwareFileStart() {
		final byte[] command = new byte[3];
		command[0] = (byte) 0xD1;
		command[1] = 0x01;
		command[2] = (byte) 0xBE;
		return command;
	}

	public static byte[] firmwareFileEnd() {
		final byte[] command = new byte[3];
		command[0] = (byte) 0xD1;
		command[1] = 0x01;
		command[2] = (byte) 0xED;
		return command;
	}
}
