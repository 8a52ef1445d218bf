/*
 * Both methods are callbacks. onDataReady receives the decoded bitmap together with the recycler
 * that takes it back.
 */
package app.bitmap;

import android.graphics.Bitmap;

import app.pool.BitmapRecycler;

// Called by a bitmap decode: resetOffset once the bounds are read, onDataReady when it is done.
public interface DecodeListener {

    void onDataReady(Bitmap bitmap, BitmapRecycler callbacks);

    void resetOffset();
}
