/*
 * A reusable lookup key. Whoever obtains it sets the three public fields, and equality and hashing
 * use only those fields. recycle returns the object to its AttributeKeyPool for reuse. Because the
 * fields are mutable, a key must not change while it is stored in a hash map or set.
 */
package app.pool;

import android.graphics.Bitmap;

import app.install.FavoriteStore;

// Width, height and config of a pooled bitmap. Equal values give an equal key.
public final class BitmapKey implements PooledKey {

    private final AttributeKeyPool pool;
    public int width;
    public int height;
    public Bitmap.Config config;

    public BitmapKey(AttributeKeyPool pool) {
        this.pool = pool;
    }

    @Override
    public void recycle() {
        pool.offer(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BitmapKey))
            return false;
        BitmapKey other = (BitmapKey) o;
        return width == other.width && height == other.height && config == other.config;
    }

    @Override
    public int hashCode() {
        // Example: width 2, height 3 and a null config give 31 * (62 + 3) + 0 = 2015.
        return 31 * (31 * width + height) + (config != null ? config.hashCode() : 0);
    }

    @Override
    public String toString() {
        return FavoriteStore.describeBitmap(width, height, config);
    }
}
