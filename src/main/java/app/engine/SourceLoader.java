/*
 * Mutable state only: public fields that other classes set and read, with no methods. The nested
 * DecodeHelper carries the cache policy that decides which data may be cached.
 */
package app.engine;

import app.model.LoadRequest;

// Loads data from its source: the load in progress, where its result goes, and data kept for the
// cache.
public final class SourceLoader {

    public LoadRequest loadingData;
    public FetcherCallback callback;
    public OriginalKey originalKey;
    public DecodeHelper helper;
    public Object pendingData;

    // The settings of the decode job the loader works for.
    public static final class DecodeHelper {

        public CachePolicy cachePolicy;
    }
}
