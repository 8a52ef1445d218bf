/*
 * Interface for writing one value to a file, with a boolean result.
 */
package load;

import com.bumptech.glide.load.Options;

import java.io.File;

// Writes data of one type to a file.
public interface DataEncoder<T> {

    boolean encode(T data, File file, Options options);
}
