/*
 * Finds an image's type by offering the same bytes to each header parser in order and returning
 * the first answer other than UNKNOWN; an empty list, or no parser that knows the type, gives
 * UNKNOWN. Both variants restore the read position after each parser, even when it throws, so
 * every parser starts at the beginning.
 */
package parser;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import util.ByteBuffers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

// Asks each parser in turn for the image type; the first that knows it answers.
public final class HeaderParserUtils {

    // The most a parser may read before the stream is reset.
    public static final int MARK_READ_LIMIT = 5 * 1024 * 1024;

    public static ImageHeaderParser.ImageType getTypeFromBuffer(List parsers, ByteBuffer buffer) throws IOException {
        for (Object parser : parsers) {
            ImageHeaderParser.ImageType type;
            try {
                type = ((ImageHeaderParser) parser).getType(buffer);
            } finally {
                ByteBuffers.rewind(buffer);
            }
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static ImageHeaderParser.ImageType getTypeFromStream(ArrayPool arrayPool, InputStream stream, List parsers) throws IOException {
        // Only a stream that supports mark can be reset, so other streams are wrapped in a
        // buffered stream drawn from the array pool.
        if (!stream.markSupported()) {
            stream = new RecyclableBufferedInputStream(stream, arrayPool);
        }
        // Marked once; a parser that reads past the limit may make reset throw an IOException.
        stream.mark(MARK_READ_LIMIT);
        for (Object parser : parsers) {
            ImageHeaderParser.ImageType type;
            try {
                type = ((ImageHeaderParser) parser).getType(stream);
            } finally {
                stream.reset();
            }
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
