/*
 * Interface for loaders that test a model and build its load data at a given size.
 */
package j;

import com.bumptech.glide.load.Options;

// A model loader: buildLoadData gives the load data for a model, handles says whether it handles
// the model.
public interface ModelDataLoader {

    ModelLoadData buildLoadData(Object model, int width, int height, Options options);

    boolean handles(Object model);
}
