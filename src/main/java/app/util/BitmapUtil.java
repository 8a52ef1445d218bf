/*
 * A static helper; the private constructor prevents instances.
 */
package app.util;

import android.graphics.Bitmap;

public final class BitmapUtil {

    private BitmapUtil() {
    }

    // The bytes the bitmap's pixels take in memory.
    public static int byteSize(Bitmap bitmap) {
        return bitmap.getAllocationByteCount();
    }
}
