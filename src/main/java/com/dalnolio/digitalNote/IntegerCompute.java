package com.dalnolio.digitalNote;

/**
 * Reads integers out of a byte array the way BluetoothGattCharacteristic.getIntValue does:
 * little-endian, the width in the format's low nibble (17 UINT8, 18 UINT16, 20 UINT32), signed for
 * the SINT formats (33, 34, 36).
 */
public class IntegerCompute {

    private final byte[] value;

    public IntegerCompute(byte[] value) {
        this.value = value;
    }

    /**
     * Returns null when the value does not hold that many bytes at the offset.
     */
    public Integer getIntValue(int formatType, int offset) {
        // The low nibble is the byte count. Format 18 reads 2 bytes and 36 reads 4.
        int size = formatType & 0xF;
        if (value == null || offset < 0 || offset + size > value.length) {
            return null;
        }
        int result = 0;
        // The highest byte is read first. Bytes {0x34, 0x12} with format 18 give 0x1234.
        for (int i = size - 1; i >= 0; i--) {
            result = (result << 8) | (value[offset + i] & 0xFF);
        }
        // Sign extension: format 33 turns byte 0xFF into -1. UINT32 values of 2^31 and above come
        // back negative because the result is an int.
        if ((formatType & 0x20) != 0 && size < 4) {
            int shift = 32 - size * 8;
            result = (result << shift) >> shift;
        }
        return result;
    }
}
