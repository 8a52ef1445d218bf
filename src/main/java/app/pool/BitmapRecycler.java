/*
 * A single method that takes a bitmap back; what happens to it is up to the implementation.
 */
package app.pool;

import android.graphics.Bitmap;

// Takes back a bitmap that is no longer used.
public interface BitmapRecycler {

    void put(Bitmap bitmap);
}
