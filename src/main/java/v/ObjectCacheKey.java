/*
 * Wraps any object, stored as given, so that it can be passed where a CacheKey is expected.
 */
package v;

import app.load.CacheKey;

// A key made of one object.
public final class ObjectCacheKey implements CacheKey {

    public final Object object;

    public ObjectCacheKey(Object object) {
        this.object = object;
    }
}
