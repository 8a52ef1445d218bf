/*
 * Static helpers over ByteBuffer: rewinding to position 0, and writing a buffer's whole contents
 * to a file, forced to storage.
 */
package util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicReference;

public final class ByteBuffers {

    // A copy buffer kept for reuse.
    public static final AtomicReference bufferRef = new AtomicReference();

    public static ByteBuffer rewind(ByteBuffer buffer) {
        // Casting to Buffer binds the call to Buffer.position(int), which every runtime has, and
        // the same buffer is then cast back.
        return (ByteBuffer) ((Buffer) buffer).position(0);
    }

    // Writes the whole buffer, from position 0, and leaves its position at the end.
    public static void toFile(ByteBuffer buffer, File file) throws IOException {
        ((Buffer) buffer).position(0);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw"); FileChannel channel = raf.getChannel()) {
            channel.write(buffer);
            // force(false) pushes the written bytes to the storage device before the file closes,
            // without requiring metadata updates.
            channel.force(false);
        }
    }
}
