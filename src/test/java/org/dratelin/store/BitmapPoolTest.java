/*
 * Checks FavoriteStore as a bitmap pool keyed by width, height and config. A released bitmap is
 * handed back only for an exact match, and only once. The second test follows the order of the
 * groups through toString, seeing a hit move its group to the front and pollLast empty the groups
 * from the back.
 */
package org.dratelin.store;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import app.install.FavoriteStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FavoriteStore's size strategy over its grouped LRU map (acquire, release, pollLast, toString). */
@RunWith(RobolectricTestRunner.class)
public class BitmapPoolTest {

    @Test
    public void releasedBitmapComesBackForItsSizeOnly() throws Exception {
        FavoriteStore pool = new FavoriteStore(5, null);
        Bitmap small = Bitmap.createBitmap(10, 10, Config.ARGB_8888);
        pool.release(small);
        assertNull(pool.acquire(20, 20, Config.ARGB_8888));
        assertNull(pool.acquire(10, 10, Config.RGB_565));
        assertSame(small, pool.acquire(10, 10, Config.ARGB_8888));
        // Acquiring removes the bitmap from the pool, so a second request for the same key misses.
        assertNull(pool.acquire(10, 10, Config.ARGB_8888));
        // 10 by 10 pixels at 4 bytes each in ARGB_8888 gives 400 bytes.
        assertEquals(400, pool.getSize(small));
        assertEquals("[10x10], ARGB_8888", pool.getKeyFor(small));
    }

    @Test
    public void pollLastTakesLeastRecentlyUsedAndToStringListsGroups() throws Exception {
        FavoriteStore pool = new FavoriteStore(5, null);
        assertEquals("AttributeStrategy:\n  GroupedLinkedMap(  )", pool.toString());
        Bitmap a = Bitmap.createBitmap(4, 4, Config.ARGB_8888);
        Bitmap a2 = Bitmap.createBitmap(4, 4, Config.ARGB_8888);
        Bitmap b = Bitmap.createBitmap(8, 8, Config.ARGB_8888);
        pool.release(a);
        pool.release(b);
        pool.release(a2);
        // The second 4x4 bitmap joins the existing group, which keeps its place ahead of the 8x8
        // group and counts 2.
        assertEquals("AttributeStrategy:\n  GroupedLinkedMap( {[4x4], ARGB_8888:2}, {[8x8], ARGB_8888:1} )", pool.toString());
        // A hit moves its group to the front; pollLast takes from the back, newest bitmap first.
        assertSame(b, pool.acquire(8, 8, Config.ARGB_8888));
        // The emptied 8x8 group stays listed, with a count of 0.
        assertEquals("AttributeStrategy:\n  GroupedLinkedMap( {[8x8], ARGB_8888:0}, {[4x4], ARGB_8888:2} )", pool.toString());
        assertSame(a2, pool.pollLast());
        assertSame(a, pool.pollLast());
        // The third poll drops the emptied groups, as the empty toString after it shows, and finds
        // nothing to return.
        assertNull(pool.pollLast());
        assertEquals("AttributeStrategy:\n  GroupedLinkedMap(  )", pool.toString());
        pool.release(b);
        // A bitmap can be released and acquired again after every group has been dropped.
        assertSame(b, pool.acquire(8, 8, Config.ARGB_8888));
    }
}
