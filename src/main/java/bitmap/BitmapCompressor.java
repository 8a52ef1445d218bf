/*
 * Turns a decoded bitmap resource into a byte resource holding its JPEG encoding at quality 100,
 * and recycles the input resource once the bytes are in the stream.
 */
package bitmap;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;

import java.io.ByteArrayOutputStream;

public final class BitmapCompressor implements Transformation {
    public final Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    public final int quality = 100;

    @Override
    public final Resource transform(Resource resource, Options options) {
        Bitmap bitmap;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap = (Bitmap) resource.get();
        bitmap.compress(format, quality, outputStream);
        // The input resource is recycled only after compress has written every byte to the stream,
        // so the bitmap must not be touched past this line.
        resource.recycle();
        return new BytesResource(outputStream.toByteArray());
    }
}
