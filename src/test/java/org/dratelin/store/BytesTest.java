package org.dratelin.store;

import static org.junit.Assert.*;

import bytes.Bytes;
import com.bumptech.glide.c_2;
import org.junit.Test;

/** Hex decoding and encoding (c_2.decodeHex, c_2.encodeHex) and the Bytes holder. */
public class BytesTest {

    @Test
    public void hexRoundTripAndBytesPrintsHex() {
        byte[] data = c_2.decodeHex("0aFF7f00");
        assertArrayEquals(new byte[] {10, -1, 127, 0}, data);
        assertEquals("0aff7f00", c_2.encodeHex(data));
        assertEquals("Bytes(0aff7f00)", Bytes.copyOf(data).toString());
    }

    @Test
    public void hexRefusesOddLengthAndNonHex() {
        assertEquals("Expected a string of even length",
                assertThrows(IllegalArgumentException.class, () -> c_2.decodeHex("abc")).getMessage());
        assertEquals("input is not hexadecimal",
                assertThrows(IllegalArgumentException.class, () -> c_2.decodeHex("0g")).getMessage());
    }

    @Test
    public void bytesCopyAndCompareByContent() {
        byte[] source = {1, 2, 3};
        Bytes copy = Bytes.copyOf(source);
        source[0] = 9;
        assertEquals(Bytes.copyOf(new byte[] {1, 2, 3}), copy);
        assertEquals(Bytes.copyOf(new byte[] {1, 2, 3}).hashCode(), copy.hashCode());
        assertNotEquals(Bytes.copyOf(source), copy);
        assertEquals(Bytes.copyOf(new byte[] {1, 2}), new Bytes(new byte[] {1, 2, 3}, 2));
        assertEquals("data must be non-null",
                assertThrows(NullPointerException.class, () -> Bytes.copyOf(null)).getMessage());
    }
}
