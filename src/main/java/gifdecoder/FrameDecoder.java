/*
 * Holds a GIF's encoded bytes, which AnimatedDrawable decodes its still frame from.
 */
package gifdecoder;

import java.nio.ByteBuffer;

// The frame decoder of a GIF; rawData holds its encoded bytes.
public final class FrameDecoder {

    public final ByteBuffer rawData;

    public FrameDecoder(ByteBuffer rawData) {
        this.rawData = rawData;
    }
}
