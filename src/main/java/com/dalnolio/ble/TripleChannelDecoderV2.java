/*
 * Decodes the same delta-coded stream as TripleChannelDecoder into this class's own static channel
 * arrays, which are separate from that class's arrays. The start values come from the first six
 * bytes. After that, each block's width byte sets how many magnitude bits follow the sign bit in
 * each of its ten three-channel samples. Unlike TripleChannelDecoder, decode does not check the
 * buffer length or the output count, so the input needs at least six bytes and must yield no more
 * than 1,000,000 samples, or indexing runs past the arrays.
 */
package com.dalnolio.ble;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 * Same bit format as TripleChannelDecoder. The constructor takes the bytes to decode.
 */
public class TripleChannelDecoderV2 {
    static char data[] ;
    static int channelOne[] = new int[1000000];
    static int channelTwo[] = new int[1000000];
    static int channelThree[] = new int[1000000];
    /**
     * Holds 10 until the first decode resets it to zero, so getIterations called before any
     * decoding returns 10.
     */
    static int iterations = 10;

    /**
     * Only the first three slots are read or written, one per channel.
     */
    int accumulators[] = new int[20];
    int outputCount = 0;
    int dataLength = 0;
    int readPosition = 6;
    int bitIndex = 7;

    public TripleChannelDecoderV2(byte[] buffer) {
        dataLength = buffer.length;
        // ISO-8859-1 maps each byte to the char with the same unsigned value, 0 to 255, which
        // getBit then tests bit by bit.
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

    /**
     * Gives two lowercase hex digits per byte and pads single digits with 0, so the bytes 0x0A
     * 0xFF become 0aff.
     */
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

    public static int[] getChannelOne() {
        return channelOne;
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

    int readSignedBits(int count) {

        if (bitIndex < 0) {
            readPosition++;
            bitIndex = 7;
        }

        // A set sign bit makes the magnitude negative, and a magnitude of zero gives 0 either way.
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
            // Each start value pairs bytes 2i and 2i+1, low byte first.
            accumulators[i] = data[(i * 2)] + (data[(i * 2) + 1] << 8);
        }

        while (readPosition < dataLength) {
            // Each block starts with a byte giving the magnitude width for its 10 samples.
            final int initialBitsPerSample = data[readPosition++];
            bitIndex = sign_shift;
            for (int iteration = 0; iteration < 10; ++iteration) {
                accumulators[0] += readSignedBits(initialBitsPerSample);
                accumulators[1] += readSignedBits(initialBitsPerSample);
                accumulators[2] += readSignedBits(initialBitsPerSample);

                // Every sample of a block is counted even when its bits run past the end of the
                // data, because getBit then yields zeros, so the output count is always a multiple
                // of 10.
                outputCount++;
                iterations++;

                for (int currentChannel = 0; currentChannel < 3; currentChannel++) {

                    final char bOne = (char) (accumulators[currentChannel] & 0xFF);
                    final char bTwo = (char) ((accumulators[currentChannel] >> 8) & 0xFF);

                    if (currentChannel == 0) {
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

            // Skips the remaining bits of the current byte. When the last bit used was bit 0,
            // readPosition still points at that byte, so this step lands on the next width byte.
            readPosition++;
        }
        // With dataLength reset to zero, a later decode on this instance finds no input.
        outputCount = 0;
        dataLength = 0;
    }
}
