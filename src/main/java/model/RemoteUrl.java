/*
 * Equality and hashing both use only the address string, so hash-based caches treat equal strings
 * as one model, subclasses included.
 */
package model;

import app.load.CacheKey;

// A remote image address; equal strings are equal models.
public class RemoteUrl implements CacheKey {

    public final String url;

    public RemoteUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RemoteUrl && url.equals(((RemoteUrl) o).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
