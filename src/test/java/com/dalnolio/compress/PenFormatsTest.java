/*
 * Encodes one 250-point page with StandInPen.encode and runs seven decoders over the same bytes,
 * checking that each returns every point in order. Each decoder's results are read through static
 * getters right after its own decode call. The second test checks DigitalNoteBLEPacket command
 * packets: a 14-character name fits one 16-byte packet, key packets are 11 bytes holding header,
 * key, newline and zero fill, and an 8-character key pushes its newline into a second packet.
 */
package com.dalnolio.compress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalnolio.ble.TableDecoder;
import com.dalnolio.ble.TableDecoderAlt;
import com.dalnolio.ble.TripleChannelDecoder;
import com.dalnolio.ble.TripleChannelDecoderV2;

import org.junit.Test;

import java.util.List;

import standin.StandInPen;

/**
 * The other decoders of the pen's file format read a file as TripleChannelDecoder, the import's,
 * does; the command packets of DigitalNoteBLEPacket carry the whole name and key.
 */
public class PenFormatsTest {

    @Test
    public void everyDecoderReadsAPageFileAsTheImportDoes() {
        // 250 points (more than the old tables held), deltas of both signs, bytes of 0x80 and up.
        int[][] points = new int[250][];
        for (int i = 0; i < points.length; i++) {
            // Worked: i=0 gives (3000, 9000, 300), i=1 gives (3037, 9067, 301), and i=7 gives
            // y=8839, down from 9402 at i=6, so y deltas take both signs. Pressure is 0 where
            // i%50==49, that is at i=49, 99, 149, 199 and 249, so the last point is a pen-up.
            points[i] = new int[]{3000 + 37 * i, 9000 - 23 * i + (i % 7) * 90, i % 50 == 49 ? 0 : 300 + i % 40};
        }
        // The file is encoded once and shared, so a mismatch can only come from the decoder that
        // read it.
        byte[] file = StandInPen.encode(points);

        new TripleChannelDecoder(file).decode();
        same("TripleChannelDecoder", points, TripleChannelDecoder.getIterations(), TripleChannelDecoder.getChannelOne(),
                TripleChannelDecoder.getChannelTwo(), TripleChannelDecoder.getChannelThree());
        new TripleChannelDecoderV2(file).decode();
        same("TripleChannelDecoderV2", points, TripleChannelDecoderV2.getIterations(), TripleChannelDecoderV2.getChannelOne(),
                TripleChannelDecoderV2.getChannelTwo(), TripleChannelDecoderV2.getChannelThree());
        new TableDecoder(file).decode();
        same("TableDecoder", points, TableDecoder.getCounter(), TableDecoder.getTableOne(),
                TableDecoder.getTableTwo(), TableDecoder.getTableThree());
        new TableDecoderAlt(file).decode();
        same("TableDecoderAlt", points, TableDecoderAlt.getCounter(), TableDecoderAlt.getTableOne(),
                TableDecoderAlt.getTableTwo(), TableDecoderAlt.getTableThree());
        // The DecopressionBlur classes expose Decompress and getXYP_len, getRawX, getRawY and
        // getRawPre under these names.
        new DecopressionBlur1(file).Decompress();
        same("DecopressionBlur1", points, DecopressionBlur1.getXYP_len(), DecopressionBlur1.getRawX(),
                DecopressionBlur1.getRawY(), DecopressionBlur1.getRawPre());
        new DecopressionBlur2(file).Decompress();
        same("DecopressionBlur2", points, DecopressionBlur2.getXYP_len(), DecopressionBlur2.getRawX(),
                DecopressionBlur2.getRawY(), DecopressionBlur2.getRawPre());
        new DecopressionBlur3(file).Decompress();
        same("DecopressionBlur3", points, DecopressionBlur3.getXYP_len(), DecopressionBlur3.getRawX(),
                DecopressionBlur3.getRawY(), DecopressionBlur3.getRawPre());
    }

    @Test
    public void namePacketsAndKeyPacketsCarryTheWholeNameAndKey() {
        List<byte[]> name = DigitalNoteBLEPacket.setDeviceNamePacket("Desk pen 14 ch");
        assertEquals(1, name.size());
        // The packet is 16 bytes: the length 14 at index 1, then the 14 name bytes from index 2.
        assertEquals(16, name.get(0).length);
        assertEquals(14, name.get(0)[1]);
        assertEquals("Desk pen 14 ch", new String(name.get(0), 2, 14));

        // The set and remove packets share the first two bytes and differ in the third (1 to set,
        // 0 to remove). The key and a newline follow, and zeros fill the packet to 11 bytes.
        assertArrayEquals(new byte[]{0x60, 9, 1, '1', '2', '3', '4', '\n', 0, 0, 0},
                DigitalNoteBLEPacket.setFileEncryptionPacket("1234").get(0));
        assertArrayEquals(new byte[]{0x60, 9, 0, 'k', '\n', 0, 0, 0, 0, 0, 0},
                DigitalNoteBLEPacket.removeFileEncryptionPacket("k").get(0));
        // Eight key bytes fill indexes 3 to 10 of the first packet, so the newline opens the
        // second packet at index 3, with the same three header bytes before it.
        List<byte[]> verify = DigitalNoteBLEPacket.verifyFileEncryptionPacket("12345678");
        assertEquals(2, verify.size());
        assertArrayEquals(new byte[]{0x64, 9, 2, '1', '2', '3', '4', '5', '6', '7', '8'}, verify.get(0));
        assertArrayEquals(new byte[]{0x64, 9, 2, '\n', 0, 0, 0, 0, 0, 0, 0}, verify.get(1));
    }

    /** The decoder gave every point of the page, in order (the last block repeats the last point). */
    private static void same(String decoder, int[][] points, int count, int[] xs, int[] ys, int[] pressures) {
        // The count must be the point count rounded up to a multiple of ten: (250+9)/10*10 = 250,
        // and 251 points would need 260. Only the first points.length entries are compared, so
        // padding past them is not checked.
        assertEquals(decoder, (points.length + 9) / 10 * 10, count);
        for (int i = 0; i < points.length; i++) {
            assertArrayEquals(decoder + " point " + i, points[i], new int[]{xs[i], ys[i], pressures[i]});
        }
    }
}
