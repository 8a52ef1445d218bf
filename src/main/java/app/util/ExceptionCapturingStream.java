/*
 * Wraps another InputStream. Both read methods catch IOException, store it in exception and return
 * -1 as if the data had ended, so a reader stops normally and the caller can check exception
 * afterwards. Only the last failure is kept. skip and available are not overridden and can still
 * throw.
 */
package app.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

// A read that fails ends the stream instead of throwing; the failure is kept in exception.
public final class ExceptionCapturingStream extends FilterInputStream {

    public IOException exception;

    public ExceptionCapturingStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        try {
            return super.read();
        } catch (IOException e) {
            exception = e;
            return -1;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        try {
            return super.read(b, off, len);
        } catch (IOException e) {
            exception = e;
            return -1;
        }
    }
}
