/*
 * Narrows DataEncoder to Glide resources and adds an integer strategy chosen from the options.
 */
package load;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

// Writes a resource to a file, and says which form of it is written.
public interface ResourceDataEncoder<T> extends DataEncoder<Resource<T>> {

    int getStrategy(Options options);
}
