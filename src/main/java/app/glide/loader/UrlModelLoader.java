package app.glide.loader;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;

import j.ImageUrl;
import j.ModelCacheKey;
import j.ModelDataLoader;
import j.ModelLoadData;

import downloader.AccountSession;

import w.LruMap;

// ModelLoader que consulta um cache de modelos antes de criar o fetcher.
public final class UrlModelLoader implements ModelDataLoader {

    // Timeout usado nas opções de carregamento
    public static final Option TIMEOUT = Option.memory("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

    public final AccountSession modelCache;

    public UrlModelLoader(AccountSession modelCache) {
        this.modelCache = modelCache;
    }

    /**
     * width and height are unused. The result depends only on the model and the timeout option.
     */
    @Override
    public ModelLoadData buildLoadData(Object obj, int width, int height, Options opts) {
        ImageUrl model = (ImageUrl) obj;
        AccountSession cache = modelCache;

        // With a null cache, no lookup happens and the model is used as given.
        if (cache != null) {
            // consulta o cache; se o modelo não estiver lá, registra-o
            ModelCacheKey key = ModelCacheKey.get(model);
            Object cached = ((LruMap) cache.lruCache).get(key);
            synchronized (ModelCacheKey.KEY_QUEUE) {
                ModelCacheKey.KEY_QUEUE.offer(key);
            }
            ImageUrl found = (ImageUrl) cached;
            // On a miss the model itself is stored. Later equal models then resolve to this first
            // instance instead of their own.
            if (found == null) {
                ModelCacheKey key2 = ModelCacheKey.get(model);
                ((LruMap) cache.lruCache).put(key2, model);
            } else {
                model = found;
            }
        }

        // The option value must be an Integer; the cast or unboxing fails otherwise.
        int timeout = ((Integer) opts.get(TIMEOUT)).intValue();

        return new ModelLoadData(model, new com.bumptech.glide.load.data.HttpFetcher(model, timeout));
    }

    @Override
    public boolean handles(Object obj) {
        return true;
    }
}
