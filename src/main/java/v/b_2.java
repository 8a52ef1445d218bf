package v;

import app.load.CacheKey;

// A key made of one object.
public final class b_2 implements CacheKey {

    public final Object object;

    public b_2(Object object) {
        this.object = object;
    }
}
