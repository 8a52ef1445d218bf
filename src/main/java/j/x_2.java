package j;

import app.load.CacheKey;
import app.model.LoadRequest;

import com.bumptech.glide.load.data.e_2;

// What a loader gives for a model: the key of the source data and the fetcher that gets it.
public final class x_2 extends LoadRequest {

    public x_2(CacheKey sourceKey, e_2 fetcher) {
        super(sourceKey, fetcher);
    }
}
