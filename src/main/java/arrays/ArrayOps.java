/*
 * A static helper for copying between object arrays.
 */
package arrays;

public abstract class ArrayOps {

    /**
     * Copies source[startIndex, endIndex) into destination from destinationOffset on. The ranges
     * may overlap.
     */
    public static final void copyInto(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
        // The length is endIndex - startIndex. If endIndex is below startIndex the length is
        // negative, and arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }
}
