/*
 * Wraps a Bitmap for the ResourceHolder interface: get returns the bitmap itself, and recycler is
 * carried alongside it untouched.
 */
package app.bitmap;

import android.graphics.Bitmap;

import app.engine.ResourceHolder;
import app.pool.BitmapRecycler;

// A bitmap as a resource, with the recycler it goes back to.
public final class BitmapHolder implements ResourceHolder {

    public final Bitmap bitmap;
    public final BitmapRecycler recycler;

    public BitmapHolder(Bitmap bitmap, BitmapRecycler recycler) {
        this.bitmap = bitmap;
        this.recycler = recycler;
    }

    @Override
    public Object get() {
        return bitmap;
    }
}
