package com.google.crypto.tink.shaded.protobuf;

import java.io.IOException;

/**
 * Output into a fixed array: n is the limit, o the next write position, so n - o is the space
 * left. Writing past the limit throws IOException.
 */
public final class CodedOutputStream {
    public final byte[] buffer;
    public final int n;
    public int o;

    public CodedOutputStream(byte[] buffer, int size) {
        this.buffer = buffer;
        this.n = size;
        this.o = 0;
    }

    public static int varintSize(int value) {
        return value == 0 ? 1 : (38 - Integer.numberOfLeadingZeros(value)) / 7;
    }

    public final void writeVarint(int value) throws IOException {
        checkSpace(varintSize(value));
        while ((value & ~0x7F) != 0) {
            buffer[o++] = (byte) ((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer[o++] = (byte) value;
    }

    public final void writeRaw(byte[] bytes) throws IOException {
        checkSpace(bytes.length);
        System.arraycopy(bytes, 0, buffer, o, bytes.length);
        o += bytes.length;
    }

    private void checkSpace(int length) throws IOException {
        if (n - o < length) {
            throw new IOException(String.format("Out of space: position %d, limit %d, length %d", o, n, length));
        }
    }
}
