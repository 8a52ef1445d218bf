package app.glide.loader;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;

import j.ModelDataLoader;
import j.ModelLoadData;

// Loader de Uri que delega aos loaders de File e de Uri; só atende a partir da API 29.
public final class MediaUriLoader implements ModelDataLoader {

    public final Context context;
    public final ModelDataLoader fileLoader;
    public final ModelDataLoader uriLoader;
    public final Class modelClass;

    public MediaUriLoader(Context context, ModelDataLoader fileLoader, ModelDataLoader uriLoader, Class modelClass) {
        // The application context is kept, so this loader never holds a reference to an Activity.
        this.context = context.getApplicationContext();
        this.fileLoader = fileLoader;
        this.uriLoader = uriLoader;
        this.modelClass = modelClass;
    }

    @Override
    public final ModelLoadData buildLoadData(Object obj, int width, int height, Options options) {
        Uri model = (Uri) obj;
        // width, height and options pass through unchanged, along with both delegate loaders.
        return new ModelLoadData(new v.ObjectCacheKey(model), new k.MediaStoreUriFetcher(this.context, this.fileLoader, this.uriLoader, model, width, height, options, this.modelClass));
    }

    @Override
    public final boolean handles(Object obj) {
        Uri model = (Uri) obj;
        // Below API 29 every Uri is declined. From API 29 up, it must also be a media store Uri.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && MediaStoreUtil.isMediaStoreUri(model);
    }
}
