/*
 * Two public mutable fields with no behavior of their own.
 */
package app.bitmap;

// The buffer of a buffered image stream and how far past a mark it may grow.
public final class BufferedStream {

    public byte[] buffer;
    public int markLimit;
}
