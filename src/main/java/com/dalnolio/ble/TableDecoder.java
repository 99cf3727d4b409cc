package com.dalnolio.ble;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class TableDecoder {

    /**
     * The three tables, chars and counter are static, so every instance shares them, and the
     * latest constructor or decode() call replaces what an earlier one left.
     */
    static int[] tableOne = new int[1000000];
    static int[] tableTwo = new int[1000000];
    static int[] tableThree = new int[1000000];
    static char[] chars;

    int[] state = new int[23];
    int outIndex = 0;
    int length = 22;
    int pos = 6;    // offset where the data starts
    int bitIndex = 7;
    static int counter = 0;

    /**
     * Decodes the bytes as ISO-8859-1 into the shared chars, one char of the same value per byte,
     * so length, the raw byte count, is also the char count.
     */
    public TableDecoder(byte[] bytes)
    {
        length = bytes.length;
        chars = new char[length];
        chars = decodeLatin1(bytes);
    }
    private byte[] encodeUtf8(char[] chars) {
        // UTF-8 charset used for the encoding
        Charset UTF8 = Charset.forName( "UTF-8" );

        // allocate an input buffer (for characters)
        CharBuffer inputBuf = CharBuffer.allocate(chars.length+1 );

        // add chars to input buffer
        inputBuf.put(chars);

        // reset the buffer
        inputBuf.flip();

        // Take an input and turn it into UTF-8
        // The encoder stops when the input is exhausted
        ByteBuffer outputBuf = UTF8.encode( inputBuf );

        // get the byte representation of outputBuf
        byte[] byteArray = outputBuf.array();

        // return the encoded bytes
        return byteArray;
    }

    private char[] decodeLatin1(byte[] bytes)
    {
        Charset LATIN1 = Charset.forName("ISO-8859-1");

        // allocate an input buffer (for bytes)
        ByteBuffer outputBuf = ByteBuffer.allocate(bytes.length);

        // add bytes to input buffer
        outputBuf.put(bytes);

        // reset the buffer
        outputBuf.flip();

        CharBuffer inputBuf = LATIN1.decode( outputBuf );
        char[] charArray = inputBuf.array();

        // return the decoded char array
        return charArray;

    }

    public static int[] getTableOne()
    {
        return tableOne;
    }

    private String toHexadecimal(byte[] array) {
        String hexString = "";

        for (byte b : array) {
            int intVal = b & 0xff;
            if (Integer.toHexString(intVal).length() == 1)
                hexString += "0"+Integer.toHexString(intVal);
            else
                hexString += Integer.toHexString(intVal);
        }

        return hexString;
    }

    public static int[] getTableTwo()
    {
        return tableTwo;
    }

    public static int[] getTableThree()
    {
        return tableThree;
    }

    public static int getCounter()
    {
        return counter;
    }

    /**
     * Reads a sign-magnitude value: one sign bit (0 is plus, 1 is minus), then nbits magnitude
     * bits, most significant first. For nbits = 2 and bits 0,1,1 the result is +3.
     */
    int readSignedValue(int nbits) {
        if (bitIndex < 0){
            pos++;
            bitIndex = 7;
        }
        int startVal = 0;      // value of output
        int sign = 1;
        if (readBit(pos, bitIndex) == 0)
            sign = 1;
        else
            sign = -1;
        bitIndex--;

        for (int i = 0; i < nbits; i++) {
            // Moves on to the next char when the current one runs out, so a value can span two
            // chars.
            if (bitIndex < 0) {
                pos++;
                bitIndex = 7;
            }
            startVal = (startVal << 1) + readBit(pos, bitIndex);
            bitIndex--;
        }


        return (startVal * sign);
    }

    /**
     * Bit 7 is the most significant bit of chars[pos]. A pos at or past length reads as 0 instead
     * of indexing chars.
     */
    int readBit(int pos, int bitIndex)
    {
        if (pos >= length)
            return 0;

        if((chars[pos] & 1 << bitIndex) != 0)
            return 1;
        else
            return 0;
    }

    /**
     * Each group is one char holding the bit width, then 10 samples of three deltas. The pos++
     * after the inner loop skips one more char before the next group starts.
     */
    public void decode() {
        // counter is reset here and counts samples across the whole call.
        counter = 0;
        // initial values taken from the header
        for (int i = 0; i < 3; i++)
            state[i] = ((chars[(i * 2)]) + (chars[(i * 2 + 1)] << 8));

        while (pos < length) {
            int nbits = ((chars[pos++]));
            bitIndex = 7;

            for (int i = 0; i < 10; i++) {
                state[0] += readSignedValue(nbits);
                state[1] += readSignedValue(nbits);
                state[2] += readSignedValue(nbits);
                // outIndex starts at 0, so the first sample is written at index 0 of each table.
                outIndex++;
                counter++;

                for (int j = 0; j < 3; j++) {
                    // Each state value keeps only its low 16 bits, split into low and high byte
                    // and joined again.
                    char    first = (char)(state[j] & 0xFF);
                    char    second = (char)((state[j] >> 8) & 0x00FF);

                    if (j == 0)
                        tableOne[outIndex-1] = (second << 8) + first;
                    if (j == 1)
                        tableTwo[outIndex-1] = (second << 8) + first;
                    if (j == 2)
                        tableThree[outIndex-1] = (first) + (second << 8);
                }
            }
            pos++;
        }
        // outIndex and length are cleared here, so a second decode() on the same instance skips
        // the while loop.
        outIndex = 0;
        length = 0;
    }
}
