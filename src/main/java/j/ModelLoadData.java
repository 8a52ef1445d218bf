/*
 * Passes the source key and fetcher straight to LoadRequest and adds no state or behavior.
 */
package j;

import app.load.CacheKey;
import app.model.LoadRequest;

import com.bumptech.glide.load.data.SourceFetcher;

// What a loader gives for a model: the key of the source data and the fetcher that gets it.
public final class ModelLoadData extends LoadRequest {

    public ModelLoadData(CacheKey sourceKey, SourceFetcher fetcher) {
        super(sourceKey, fetcher);
    }
}
