/*
 * Wraps a copy of a byte array taken at construction and compares and hashes instances by the
 * array's content, so two wrappers holding equal bytes are equal.
 */
package bytes;

import com.bumptech.glide.Helpers;

import java.util.Arrays;

public final class Bytes {
    public final byte[] data;

    /**
     * Copies only the first length bytes; a negative length or one above bytes.length makes the
     * allocation or arraycopy throw.
     */
    public Bytes(byte[] bytes, int length) {
        byte[] copy = new byte[length];
        this.data = copy;
        System.arraycopy(bytes, 0, copy, 0, length);
    }

    /**
     * Copies the whole array and rejects null with a clear message.
     */
    public static Bytes copyOf(byte[] data) {
        if (data != null) {
            return new Bytes(data, data.length);
        }
        throw new NullPointerException("data must be non-null");
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Bytes)) {
            return false;
        }
        return Arrays.equals(((Bytes) obj).data, this.data);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.data);
    }

    @Override
    public final String toString() {
        return "Bytes(" + Helpers.encodeHex(this.data) + ")";
    }
}
