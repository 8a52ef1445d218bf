/*
 * Moves position to 0 and returns the same buffer, leaving limit unchanged.
 */
package app.util;

import java.nio.ByteBuffer;

public final class BufferUtil {

    private BufferUtil() {
    }

    public static ByteBuffer rewind(ByteBuffer buffer) {
        return (ByteBuffer) buffer.position(0);
    }
}
