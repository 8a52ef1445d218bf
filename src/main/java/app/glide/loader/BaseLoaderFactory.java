package app.glide.loader;

import android.content.Context;
import android.net.Uri;

import j.ModelDataLoader;
import j.ModelDataLoaderFactory;
import j.MultiModelDataLoaderFactory;

import java.io.File;

// Fábrica base que combina os loaders de File e de Uri para o tipo de modelo dado.
public abstract class BaseLoaderFactory implements ModelDataLoaderFactory {

    public final Context context;
    public final Class modelClass;

    public BaseLoaderFactory(Context context, Class modelClass) {
        this.context = context;
        this.modelClass = modelClass;
    }

    @Override
    public final ModelDataLoader build(MultiModelDataLoaderFactory multiFactory) {
        // The multi-factory is asked for File and Uri loaders that both produce modelClass. Both
        // are handed to one MediaUriLoader together with modelClass.
        return new MediaUriLoader(this.context, multiFactory.build(File.class, this.modelClass), multiFactory.build(Uri.class, this.modelClass), this.modelClass);
    }
}
