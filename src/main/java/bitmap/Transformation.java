/*
 * Declares a single step that maps one resource to another, given the load options.
 */
package bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

public interface Transformation {
    Resource transform(Resource resource, Options options);
}
