/*
 * Both callbacks return nothing, and onDecoded receives the finished bitmap alongside a
 * BitmapPool.
 */
package resource;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

// Told when a decode has read the bounds and when it has finished.
public interface DecodeCallbacks {

    void onDecoded(Bitmap bitmap, BitmapPool pool);

    void onBoundsObtained();
}
