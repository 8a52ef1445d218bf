package j;

import com.bumptech.glide.load.Options;

// A model loader: a gives the load data for a model, b says whether it handles the model.
public interface y_2 {

    x_2 a(Object model, int width, int height, Options options);

    boolean b(Object model);
}
