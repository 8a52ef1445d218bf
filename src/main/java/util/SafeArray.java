/*
 * Holds the three values as given and unchecked, so callers must keep offset and limit inside
 * data.
 */
package util;

// A byte array and the part of it that a buffer spans.
public final class SafeArray {

    public final byte[] data;
    public final int offset;
    public final int limit;

    public SafeArray(byte[] data, int offset, int limit) {
        this.data = data;
        this.offset = offset;
        this.limit = limit;
    }
}
