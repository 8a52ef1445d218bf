package app.model;

import app.load.CacheKey;

// One load: the key of the source data and the fetcher that gets it.
public final class LoadRequest {

    public CacheKey sourceKey;
    public com.bumptech.glide.load.data.e_2 fetcher;
}
