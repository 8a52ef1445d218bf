/*
 * Throws IndexOutOfBoundsException unless 0 <= index < size: for size 3, index 2 passes and index
 * 3 fails.
 */
package com.bumptech.glide.manager;

// Kotlin's element index check for lists.
public final class ListIndex {

    public static void checkElementIndex(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
    }
}
