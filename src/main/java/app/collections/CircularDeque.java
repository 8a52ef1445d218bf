/*
 * get checks index against size, adds head, and folds the sum back into elementData with a single
 * subtraction. incremented steps an index forward and wraps from the last slot to 0.
 */
package app.collections;

/**
 * A ring buffer: the size elements start at head in elementData and wrap round to its start.
 */
public final class CircularDeque<E> extends DequeList<E> {
    Object[] elementData;
    int head;
    int size;

    @Override
    public E get(int index) {
        com.bumptech.glide.manager.ListIndex.checkElementIndex(index, size);
        return (E) elementData[positiveMod(head + index)];
    }

    /** Maps head + index, at most twice the capacity less one, into the array. */
    public final int positiveMod(int index) {
        // Example: with array length 8, head 6 and index 3, the sum 9 maps to slot 1.
        return index >= elementData.length ? index - elementData.length : index;
    }

    public final int incremented(int index) {
        return index == elementData.length - 1 ? 0 : index + 1;
    }
}
