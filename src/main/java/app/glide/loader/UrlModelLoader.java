package app.glide.loader;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;

import j.p_2;
import j.w_2;
import j.x_2;
import j.y_2;

import java.util.ArrayDeque;

import downloader.AccountSession;

import w.k_2;

// ModelLoader que consulta um cache de modelos antes de criar o fetcher.
public final class UrlModelLoader implements y_2 {

    // Timeout usado nas opções de carregamento
    public static final Option TIMEOUT = Option.memory("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

    public final AccountSession modelCache;

    public UrlModelLoader(AccountSession modelCache) {
        this.modelCache = modelCache;
    }

    /**
     * i2 and i3 are unused. The result depends only on the model and the timeout option.
     */
    @Override
    public x_2 a(Object obj, int i2, int i3, Options opts) {
        p_2 model = (p_2) obj;
        AccountSession cache = modelCache;

        // With a null cache, no lookup happens and the model is used as given.
        if (cache != null) {
            // consulta o cache; se o modelo não estiver lá, registra-o
            w_2 key = w_2.a(model);
            Object cached = ((k_2) cache.lruCache).a(key);
            ArrayDeque deque = w_2.d;
            synchronized (deque) {
                deque.offer(key);
            }
            p_2 found = (p_2) cached;
            // On a miss the model itself is stored. Later equal models then resolve to this first
            // instance instead of their own.
            if (found == null) {
                w_2 key2 = w_2.a(model);
                ((k_2) cache.lruCache).d(key2, model);
            } else {
                model = found;
            }
        }

        // The option value must be an Integer; the cast or unboxing fails otherwise.
        int timeout = ((Integer) opts.get(TIMEOUT)).intValue();

        return new x_2(model, new com.bumptech.glide.load.data.HttpFetcher(model, timeout));
    }

    @Override
    public boolean b(Object obj) {
        return true;
    }
}
