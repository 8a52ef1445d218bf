/*
 * computeSize and encodeResource take the same DecodeOptions, and encodeResource reports success
 * as a boolean.
 */
package app.load;

import java.io.File;

// Writes a resource to a file.
public interface ResourceWriter {

    int computeSize(DecodeOptions options);

    boolean encodeResource(Object resource, File dest, DecodeOptions options);
}
