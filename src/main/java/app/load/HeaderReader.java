/*
 * The caller picks the parser while the reader supplies the data.
 */
package app.load;

import java.io.IOException;

// Runs one header parser over the reader's own data.
public interface HeaderReader {

    int decodeWith(HeaderParser decoder) throws IOException;
}
