package app.glide.loader;

import android.content.Context;
import android.net.Uri;

import j.g0_2;
import j.y_2;
import j.z_2;

import java.io.File;

// Fábrica base que combina os loaders de File e de Uri para o tipo de modelo dado.
public abstract class BaseLoaderFactory implements z_2 {

    public final Context context;
    public final Class modelClass;

    public BaseLoaderFactory(Context context, Class modelClass) {
        this.context = context;
        this.modelClass = modelClass;
    }

    @Override
    public final y_2 d(g0_2 multiFactory) {
        // The multi-factory is asked for File and Uri loaders that both produce modelClass. Both
        // are handed to one MediaUriLoader together with modelClass.
        return new MediaUriLoader(this.context, multiFactory.b(File.class, this.modelClass), multiFactory.b(Uri.class, this.modelClass), this.modelClass);
    }
}
