/*
 * Unpacks a delta-coded byte stream into three parallel sequences of 16-bit values. The
 * constructor turns the bytes into chars through ISO-8859-1. decode reads the first six bytes as
 * three little-endian start values, then walks blocks made of a width byte followed by ten
 * samples, each holding three signed deltas read bit by bit through readSignedBits and getBit. The
 * input and the results live in static fields, so all instances share them; construct with the
 * buffer, then call decode once.
 */
package com.dalnolio.ble;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class TripleChannelDecoder {
    static char data[];
    /**
     * Each channel holds up to 1,000,000 samples. The getters hand out these same arrays, so a
     * later decode overwrites what callers already hold.
     */
    static int channelOne[] = new int[1000000];
    static int channelTwo[] = new int[1000000];
    static int channelThree[] = new int[1000000];
    static int iterations;

    int accumulators[] = new int[3];
    int outputCount = 0;
    int dataLength = 0;
    /**
     * Starts past the six header bytes that seed the accumulators.
     */
    int readPosition = 6;
    int bitIndex = 7;

    public TripleChannelDecoder(byte[] buffer) {
        dataLength = buffer.length;
        data = new char[dataLength];
        data = decodeLatin1(buffer);
    }

    private byte[] encodeLatin1(char[] input) {
        Charset charset = Charset.forName("ISO-8859-1");
        CharBuffer charBuffer = CharBuffer.allocate(input.length + 1);
        charBuffer.put(input);
        charBuffer.flip();
        ByteBuffer byteBuffer = charset.encode(charBuffer);
        return byteBuffer.array();
    }

    private char[] decodeLatin1(byte[] input) {
        Charset charset = Charset.forName("ISO-8859-1");
        ByteBuffer byteBuffer = ByteBuffer.allocate(input.length);
        byteBuffer.put(input);
        byteBuffer.flip();
        CharBuffer charBuffer = charset.decode(byteBuffer);
        return charBuffer.array();
    }

    public static int[] getChannelOne() {
        return channelOne;
    }

    private String toHex(byte[] bytes) {
        String returnStr = "";
        for (byte b : bytes) {
            int i = b & 0xFF;
            if (Integer.toHexString(i).length() == 1) {
                returnStr += "0";
            }
            returnStr += Integer.toHexString(i);
        }
        return returnStr;
    }

    public static int[] getChannelTwo() {
        return channelTwo;
    }

    public static int[] getChannelThree() {
        return channelThree;
    }

    public static int getIterations() {
        return iterations;
    }

    /**
     * Reads one sign bit, where 0 means positive, then count magnitude bits with the most
     * significant first, moving to the next byte when bitIndex drops below 0. For count 3, the
     * bits 1 0 1 1 give -3.
     */
    int readSignedBits(int count) {

        if (bitIndex < 0) {
            readPosition++;
            bitIndex = 7;
        }

        int polarity = getBit(readPosition, bitIndex) == 0 ? 1 : -1;
        bitIndex--;

        int value = 0;
        for (int i = 0; i < count; ++i) {
            if (bitIndex < 0) {
                readPosition++;
                bitIndex = 7;
            }

            value <<= 1;
            value += getBit(readPosition, bitIndex);

            bitIndex--;
        }

        value *= polarity;

        return value;
    }

    /**
     * Positions outside the data read as 0, so a block cut short by the end of input yields zero
     * bits instead of failing.
     */
    int getBit(int low, int high) {
        if (low < 0 || low >= dataLength || low >= data.length) {
            return 0;
        }

        return (data[low] & (1 << high)) != 0 ? 1 : 0;
    }

    public void decode() {
        final int sign_shift = 7;
        iterations = 0;

        for (int i = 0; i < 3; i++) {
            if ((i * 2) + 1 < dataLength) {
                // Start values are little-endian, low byte first, so the bytes 0x10 0x27 give
                // 10000.
                accumulators[i] = data[(i * 2)] + (data[(i * 2) + 1] << 8);
            }
        }

        while (readPosition < dataLength && outputCount < channelOne.length) {
            final int initialBitsPerSample = data[readPosition++];
            bitIndex = sign_shift;
            for (int iteration = 0; iteration < 10 && outputCount < channelOne.length; ++iteration) {
                accumulators[0] += readSignedBits(initialBitsPerSample);
                accumulators[1] += readSignedBits(initialBitsPerSample);
                accumulators[2] += readSignedBits(initialBitsPerSample);

                outputCount++;
                iterations++;

                for (int currentChannel = 0; currentChannel < 3; currentChannel++) {

                    final char bOne = (char) (accumulators[currentChannel] & 0xFF);
                    final char bTwo = (char) ((accumulators[currentChannel] >> 8) & 0xFF);

                    if (currentChannel == 0) {
                        // Only the low 16 bits are stored, so an accumulator of 70000 is kept as
                        // 4464 and -1 as 65535.
                        channelOne[outputCount - 1] = (bTwo << 8) + bOne;
                    }
                    if (currentChannel == 1) {
                        channelTwo[outputCount - 1] = (bTwo << 8) + bOne;
                    }
                    if (currentChannel == 2) {
                        channelThree[outputCount - 1] = (bOne) + (bTwo << 8);
                    }
                }
            }

            // Drops the unread bits of the last byte so the next width byte is byte-aligned. With
            // width 4, a block's 150 bits span 19 bytes.
            readPosition++;
        }
        outputCount = 0;
        dataLength = 0;
    }
}
