/*
 * Plain JUnit tests, without Robolectric, of the hex helpers and the Bytes value class. They cover
 * the round trip, the exact error messages, and how copies compare by content.
 */
package org.dratelin.store;

import static org.junit.Assert.*;

import bytes.Bytes;
import com.bumptech.glide.Helpers;
import org.junit.Test;

/** Hex decoding and encoding (Helpers.decodeHex, Helpers.encodeHex) and the Bytes holder. */
public class BytesTest {

    @Test
    public void hexRoundTripAndBytesPrintsHex() {
        byte[] data = Helpers.decodeHex("0aFF7f00");
        // Mixed case decodes, and 0xFF becomes the signed byte -1; encoding the same bytes gives
        // lower case.
        assertArrayEquals(new byte[] {10, -1, 127, 0}, data);
        assertEquals("0aff7f00", Helpers.encodeHex(data));
        assertEquals("Bytes(0aff7f00)", Bytes.copyOf(data).toString());
    }

    @Test
    public void hexRefusesOddLengthAndNonHex() {
        assertEquals("Expected a string of even length",
                assertThrows(IllegalArgumentException.class, () -> Helpers.decodeHex("abc")).getMessage());
        assertEquals("input is not hexadecimal",
                assertThrows(IllegalArgumentException.class, () -> Helpers.decodeHex("0g")).getMessage());
    }

    @Test
    public void bytesCopyAndCompareByContent() {
        byte[] source = {1, 2, 3};
        Bytes copy = Bytes.copyOf(source);
        // Changing the source after copyOf leaves the copy alone, which shows the bytes were
        // copied.
        source[0] = 9;
        assertEquals(Bytes.copyOf(new byte[] {1, 2, 3}), copy);
        assertEquals(Bytes.copyOf(new byte[] {1, 2, 3}).hashCode(), copy.hashCode());
        assertNotEquals(Bytes.copyOf(source), copy);
        // The length 2 limits this Bytes to the first two bytes, so it equals a copy of {1, 2}.
        assertEquals(Bytes.copyOf(new byte[] {1, 2}), new Bytes(new byte[] {1, 2, 3}, 2));
        assertEquals("data must be non-null",
                assertThrows(NullPointerException.class, () -> Bytes.copyOf(null)).getMessage());
    }
}
