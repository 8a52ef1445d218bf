/*
 * Both fields are final and set once by the constructor. The class itself is not final, which lets
 * other load types extend it.
 */
package app.model;

import app.load.CacheKey;

// One load: the key of the source data and the fetcher that gets it. The loaders' j.ModelLoadData
// is one.
public class LoadRequest {

    public final CacheKey sourceKey;
    public final com.bumptech.glide.load.data.SourceFetcher fetcher;

    public LoadRequest(CacheKey sourceKey, com.bumptech.glide.load.data.SourceFetcher fetcher) {
        this.sourceKey = sourceKey;
        this.fetcher = fetcher;
    }
}
