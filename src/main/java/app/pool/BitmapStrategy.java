/*
 * Separates keying and matching from the pool itself: acquire and release move bitmaps out and in,
 * pollLast removes one, and the getKey methods describe entries.
 */
package app.pool;

import android.graphics.Bitmap;

// How a bitmap pool stores and finds bitmaps.
public interface BitmapStrategy {

    Bitmap acquire(int width, int height, Bitmap.Config config);

    void release(Bitmap bitmap);

    int getSize(Bitmap bitmap);

    Bitmap pollLast();

    String getKey(int width, int height, Bitmap.Config config);

    String getKeyFor(Bitmap bitmap);
}
