/*
 * Stores everything one fetch of a media store Uri needs: the context, a File loader and a Uri
 * loader, the target size, the options and the wanted data class. Its data source is always
 * reported as local.
 */
package k;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.SourceFetcher;

import j.ModelDataLoader;

// Fetches a media store Uri through the File loader or the Uri loader.
public final class MediaStoreUriFetcher implements SourceFetcher {

    public final Context context;
    public final ModelDataLoader fileLoader;
    public final ModelDataLoader uriLoader;
    public final Uri uri;
    public final int width;
    public final int height;
    public final Options options;
    public final Class dataClass;

    public MediaStoreUriFetcher(Context context, ModelDataLoader fileLoader, ModelDataLoader uriLoader, Uri uri, int width, int height, Options options, Class dataClass) {
        this.context = context;
        this.fileLoader = fileLoader;
        this.uriLoader = uriLoader;
        this.uri = uri;
        this.width = width;
        this.height = height;
        this.options = options;
        this.dataClass = dataClass;
    }

    @Override
    public final DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
