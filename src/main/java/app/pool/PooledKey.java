/*
 * BitmapKey implements this by handing itself back to its AttributeKeyPool.
 */
package app.pool;

// A key that goes back to the pool it came from.
public interface PooledKey {

    void recycle();
}
