/*
 * Adapts a ByteBuffer to InputStream, and every read advances the buffer's own position, which all
 * holders of the buffer share.
 */
package util;

import java.io.InputStream;
import java.nio.ByteBuffer;

// Reads a buffer from its position on.
public final class ByteBufferStream extends InputStream {

    public final ByteBuffer buffer;

    public ByteBufferStream(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public int read() {
        // The 0xFF mask turns a byte of -1 into 255, so a data byte stays apart from the end
        // marker -1.
        return buffer.hasRemaining() ? buffer.get() & 0xFF : -1;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) {
        if (!buffer.hasRemaining()) {
            return -1;
        }
        int count = Math.min(length, buffer.remaining());
        buffer.get(bytes, offset, count);
        return count;
    }
}
