/*
 * Works with BitmapKey: each key made here remembers this pool, and its recycle calls offer, so
 * the next obtain polls it back out. The deque is a plain ArrayDeque with no size limit. A
 * recycled key keeps whatever field values it last had.
 */
package app.pool;

import java.util.ArrayDeque;

// Hands out BitmapKey objects; a recycled key is handed out again before a new one is made.
public final class AttributeKeyPool implements ObjectFactory {

    public final int kind;
    private final ArrayDeque<BitmapKey> keys = new ArrayDeque<>();

    public AttributeKeyPool(int kind) {
        this.kind = kind;
    }

    @Override
    public Object obtain() {
        BitmapKey key = keys.poll();
        return key != null ? key : new BitmapKey(this);
    }

    public void offer(BitmapKey key) {
        keys.offer(key);
    }
}
