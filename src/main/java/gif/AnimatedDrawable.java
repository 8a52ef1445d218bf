/*
 * Shows a GIF as a still image. The first draw decodes the decoder's encoded bytes with
 * BitmapFactory, caches the bitmap and scales it into the bounds. State and FrameLoader only carry
 * the decoder, and alpha and colour filter are applied through the one paint.
 */
package gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import gifdecoder.FrameDecoder;

import java.nio.ByteBuffer;

// A GIF drawable; state.frameLoader.decoder holds the GIF's decoder. It draws the first frame.
public final class AnimatedDrawable extends Drawable {

    public final State state;
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Stays null until a draw decodes it; if decoding fails it stays null, and the next draw tries
     * again.
     */
    public Bitmap firstFrame;

    public AnimatedDrawable(FrameDecoder decoder) {
        this.state = new State(new FrameLoader(decoder));
    }

    public static final class State {

        public final FrameLoader frameLoader;

        public State(FrameLoader frameLoader) {
            this.frameLoader = frameLoader;
        }
    }

    public static final class FrameLoader {

        public final FrameDecoder decoder;

        public FrameLoader(FrameDecoder decoder) {
            this.decoder = decoder;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (firstFrame == null) {
            // A read-only duplicate has its own position, so reading it leaves the shared buffer's
            // position alone.
            ByteBuffer data = state.frameLoader.decoder.rawData.asReadOnlyBuffer();
            byte[] bytes = new byte[data.limit()];
            // Reads from the start up to the limit, whatever position the source buffer had.
            data.position(0);
            data.get(bytes);
            firstFrame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        if (firstFrame != null) {
            canvas.drawBitmap(firstFrame, null, getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
