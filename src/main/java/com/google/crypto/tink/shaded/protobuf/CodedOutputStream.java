/*
 * Writes varints and raw bytes into a caller-supplied array, using only its first size bytes. Each
 * write first checks the full length it needs and only then writes and advances position, so a
 * write that does not fit throws and leaves buffer and position unchanged.
 */
package com.google.crypto.tink.shaded.protobuf;

import java.io.IOException;

/**
 * Output into a fixed array: position is the next write position, so limit - position is the
 * space left. Writing past the limit throws IOException.
 */
public final class CodedOutputStream {
    public final byte[] buffer;
    public final int limit;
    public int position;

    public CodedOutputStream(byte[] buffer, int size) {
        this.buffer = buffer;
        this.limit = size;
        this.position = 0;
    }

    public static int varintSize(int value) {
        // Each varint byte carries 7 bits. Value 1 has 31 leading zeros, giving (38-31)/7 = 1
        // byte, 300 has 23, giving 2 bytes, and a negative int has 0, giving 5 bytes.
        return value == 0 ? 1 : (38 - Integer.numberOfLeadingZeros(value)) / 7;
    }

    public final void writeVarint(int value) throws IOException {
        checkSpace(varintSize(value));
        // The low 7 bits go first, with the high bit set while more follow, so 300 is written as
        // 0xAC then 0x02. The unsigned shift ends a negative value after five bytes.
        while ((value & ~0x7F) != 0) {
            buffer[position++] = (byte) ((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer[position++] = (byte) value;
    }

    public final void writeRaw(byte[] bytes) throws IOException {
        checkSpace(bytes.length);
        System.arraycopy(bytes, 0, buffer, position, bytes.length);
        position += bytes.length;
    }

    private void checkSpace(int length) throws IOException {
        if (limit - position < length) {
            throw new IOException(String.format("Out of space: position %d, limit %d, length %d", position, limit, length));
        }
    }
}
