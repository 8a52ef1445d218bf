/*
 * Two entry points for the same parse, one over a ByteBuffer and one over an InputStream, each
 * given a ByteArrayPool to borrow arrays from.
 */
package app.load;

import app.pool.ByteArrayPool;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

// Reads a value from an image's header, from a buffer or from a stream.
public interface HeaderParser {

    int parseFromBuffer(ByteBuffer buffer, ByteArrayPool pool) throws IOException;

    int parseFromStream(InputStream stream, ByteArrayPool pool) throws IOException;
}
