/*
 * Exercises the image decoding helpers under Robolectric's native graphics. InstallTracker is
 * built as an image source over a stream, a ByteBuffer and a file descriptor; each must report a
 * header type and decode a bitmap. FavoriteStore's decodeWith must rewind between parsers, and
 * decodeAnimated must scale or refuse. A transform turns drawables into bytes, and ImageDataCodec
 * writes bytes to a file. Inputs are made on the fly by compressing a red 6x4 bitmap, plus a fixed
 * two-frame GIF; each test builds its own objects, so nothing is shared between tests.
 */
package org.dratelin.store;

import static org.junit.Assert.*;

import android.graphics.*;
import android.graphics.drawable.*;
import android.os.ParcelFileDescriptor;
import app.bitmap.ResourceWrapper;
import app.corners.ImageDataCodec;
import app.install.FavoriteStore;
import app.install.InstallTracker;
import app.load.HeaderParser;
import app.pool.ByteArrayPool;
import bitmap.BitmapCompressor;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import gif.AnimatedDrawable;
import gifdecoder.FrameDecoder;
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Image sources (InstallTracker kinds 1-3), decodeWith, decodeAnimated and the transformations. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDecodeTest {

    /**
     * A single default header parser serves every source below.
     */
    private static final List<ImageHeaderParser> PARSERS = Collections.singletonList(new DefaultImageHeaderParser());
    // A 1x1 GIF with two frames (pixel index 0, then 1) that loops.
    private static final byte[] GIF = bytes("47494638396101000100800000000000ffffff21ff0b4e45545343415045322e300301000000"
            + "21f904000a0000002c000000000100010000020244010021f904000a0000002c00000000010001000002024c01003b");

    private static byte[] bytes(String hex) {
        return com.bumptech.glide.Helpers.decodeHex(hex);
    }

    /**
     * The 6 by 4 size is the fingerprint the tests check after decoding: a width of 6 or a height
     * of 4 shows the right image came back.
     */
    private static byte[] image(Bitmap.CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    @Test
    public void streamSourceReportsTypeThenDecodesFromTheStart() throws Exception {
        // The type is read, then the bitmap decoded, then the type read again; both the decode and
        // the second type check succeed only if each read starts from the beginning of the stream
        // rather than where the last one stopped.
        InstallTracker source = new InstallTracker(new LruArrayPool(), new ByteArrayInputStream(image(Bitmap.CompressFormat.PNG)), PARSERS);
        // An opaque bitmap's PNG can be reported as PNG or PNG_A, so only the prefix is checked.
        assertTrue(source.getImageType().toString().startsWith("PNG"));
        assertEquals(6, source.decodeBitmap(new BitmapFactory.Options()).getWidth());
        assertTrue(source.getImageType().toString().startsWith("PNG"));
    }

    @Test
    public void bufferAndDescriptorSourcesReadJpegAndPng() throws Exception {
        // ImageType has a single JPEG value, so unlike the PNG checks this one can be exact.
        InstallTracker buffer = new InstallTracker(ByteBuffer.wrap(image(Bitmap.CompressFormat.JPEG)), PARSERS, null, 1);
        assertEquals(ImageType.JPEG, buffer.getImageType());
        assertEquals(4, buffer.decodeBitmap(new BitmapFactory.Options()).getHeight());
        assertEquals(ImageType.JPEG, buffer.getImageType());

        // ParcelFileDescriptor.open needs a real file, so the PNG is written to a temporary one
        // and opened read-only.
        File file = File.createTempFile("img", ".png");
        Files.write(file.toPath(), image(Bitmap.CompressFormat.PNG));
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        InstallTracker descriptor = new InstallTracker(fd, PARSERS, new LruArrayPool());
        assertTrue(descriptor.getImageType().toString().startsWith("PNG"));
        assertEquals(6, descriptor.decodeBitmap(new BitmapFactory.Options()).getWidth());
        // A buffer with no recognisable header must give UNKNOWN instead of an exception.
        assertEquals(ImageType.UNKNOWN, new InstallTracker(ByteBuffer.wrap(new byte[8]), PARSERS, null, 1).getImageType());
    }

    /** Reads the first byte; fails after that when asked to. */
    private static HeaderParser firstByte(boolean fail) {
        // Both methods consume one byte before they may throw, so even a failing parser moves the
        // read position, which is what the rewind test relies on.
        return new HeaderParser() {
            public int parseFromBuffer(ByteBuffer buffer, ByteArrayPool pool) throws IOException {
                int b = buffer.get() & 0xff;
                if (fail) throw new IOException("bad header");
                return b;
            }

            public int parseFromStream(InputStream stream, ByteArrayPool pool) throws IOException {
                int b = stream.read();
                if (fail) throw new IOException("bad header");
                return b;
            }
        };
    }

    @Test
    public void decodeWithRewindsForTheNextParserEvenAfterAFailure() throws Exception {
        // The mark at the start gives the stream reader a point to reset to; the buffer reader has
        // its own position to restore.
        ByteArrayInputStream stream = new ByteArrayInputStream(new byte[] {7, 8});
        stream.mark(2);
        FavoriteStore[] readers = {
                new FavoriteStore(1, ByteBuffer.wrap(new byte[] {7, 8}), null), new FavoriteStore(2, stream, null)};
        for (FavoriteStore reader : readers) {
            // If either reader failed to rewind after the failing parser consumed the 7, the third
            // call would read 8; getting 7 again shows the position is restored after success and
            // after failure alike.
            assertEquals(7, reader.decodeWith(firstByte(false)));
            assertThrows(IOException.class, () -> reader.decodeWith(firstByte(true)));
            assertEquals(7, reader.decodeWith(firstByte(false)));
        }
    }

    @Test
    public void decodeAnimatedScalesAnimationAndRefusesStillImages() throws Exception {
        // The 1x1 GIF asked for at 3 by 2 comes back 3 by 3: both sides use one factor, and the
        // larger one, 3 against 2, is the one kept.
        ResourceWrapper animated = FavoriteStore.decodeAnimated(ImageDecoder.createSource(ByteBuffer.wrap(GIF)), 3, 2, null);
        AnimatedImageDrawable drawable = (AnimatedImageDrawable) animated.get();
        assertEquals(3, drawable.getIntrinsicWidth());
        assertEquals(3, drawable.getIntrinsicHeight());
        // A PNG decodes to a plain still drawable, so decodeAnimated must fail with an IOException
        // carrying the fixed message prefix checked below.
        IOException e = assertThrows(IOException.class, () -> FavoriteStore.decodeAnimated(
                ImageDecoder.createSource(ByteBuffer.wrap(image(Bitmap.CompressFormat.PNG))), 6, 4, null));
        assertTrue(e.getMessage().startsWith("Received unexpected drawable type for animated image, failing: "));
    }

    @Test
    public void transformCompressesBitmapsToJpegAndAnimationsToTheirBytes() {
        InstallTracker transform = new InstallTracker(new BitmapPoolAdapter(), new BitmapCompressor(), new ImageDataCodec(), 4);
        Bitmap bitmap = Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888);
        Drawable still = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
        // A still BitmapDrawable comes out as JPEG bytes; FF D8 is the JPEG start-of-image marker,
        // and decoding the result gives back the width of 5.
        byte[] jpeg = (byte[]) transform.transform(new SimpleResource<>(still), new Options()).get();
        assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xd8}, new byte[] {jpeg[0], jpeg[1]});
        assertEquals(5, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        // The source bitmap is recycled once it has been compressed, so a caller cannot use it
        // after the transform.
        assertTrue(bitmap.isRecycled());

        ByteBuffer data = ByteBuffer.wrap(GIF);
        // Moving the buffer to position 10 shows two things: the whole GIF is returned regardless
        // of where the buffer stood, and that position is left untouched, as asserted below.
        data.position(10);
        Resource<?> gif = new SimpleResource<>(new AnimatedDrawable(new FrameDecoder(data)));
        assertArrayEquals(GIF, (byte[]) transform.transform((Resource) gif, new Options()).get());
        assertEquals(10, data.position());
        // A drawable that is neither a bitmap nor an animation yields null instead of bytes.
        assertNull(transform.transform(new SimpleResource<>(new ColorDrawable(Color.RED)), new Options()));
    }

    @Test
    public void encodeWritesBufferOrAnimationBytesToTheFile() throws Exception {
        File file = File.createTempFile("enc", ".bin");
        // A ByteBuffer is written to the file byte for byte, and encode answers true.
        assertTrue(new ImageDataCodec(13).encode(ByteBuffer.wrap(new byte[] {1, 2, 3}), file, new Options()));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));
        ByteBuffer data = ByteBuffer.wrap(GIF);
        data.position(10);
        assertTrue(new ImageDataCodec().encode(new SimpleResource<>(new AnimatedDrawable(new FrameDecoder(data))), file, new Options()));
        assertArrayEquals(GIF, Files.readAllBytes(file.toPath()));
        assertEquals(10, data.position());
        // A directory cannot be opened as a file to write, so encode answers false instead of
        // throwing.
        assertFalse(new ImageDataCodec(13).encode(ByteBuffer.wrap(new byte[] {1}), file.getParentFile(), new Options()));
    }
}
