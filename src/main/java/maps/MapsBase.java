/*
 * Sizing helper for hash maps that avoids resizing.
 */
package maps;

public abstract class MapsBase {

    /**
     * The initial capacity a hash map needs to hold expectedSize entries without rehashing at
     * the default load factor of 0.75.
     */
    public static final int mapCapacity(int expectedSize) {
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < (1 << 30)) {
            // For 12 entries: 12 / 0.75 + 1 = 17.0, cast to 17.
            return (int) ((expectedSize / 0.75F) + 1.0F);
        }
        return Integer.MAX_VALUE;
    }
}
