/*
 * Pooled lookup keys: get reuses a queued key or makes a new one and sets its model, and equality
 * and hashing follow the model only.
 */
package j;

import java.util.ArrayDeque;

// A model cache key; instances are taken from and given back to KEY_QUEUE.
public final class ModelCacheKey {

    public static final ArrayDeque KEY_QUEUE = new ArrayDeque(0);

    public Object model;

    public static ModelCacheKey get(Object model) {
        ModelCacheKey key;
        synchronized (KEY_QUEUE) {
            // poll gives null on an empty queue, which leads to a new key.
            key = (ModelCacheKey) KEY_QUEUE.poll();
        }
        if (key == null) {
            key = new ModelCacheKey();
        }
        key.model = model;
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ModelCacheKey && model.equals(((ModelCacheKey) o).model);
    }

    @Override
    public int hashCode() {
        return model.hashCode();
    }
}
