/*
 * List view over a ring-buffer deque. Every call casts this to CircularDeque and works on its
 * head, size and elementData, so any subclass must be a CircularDeque. Removal by index maps the
 * logical index to a slot counted from head, then closes the hole by shifting whichever side of
 * the buffer is shorter.
 */
package app.collections;

import arrays.ArrayOps;

import java.util.AbstractList;
import java.util.List;
import java.util.NoSuchElementException;

public abstract class DequeList<E> extends AbstractList<E> implements List<E> {

    @Override
    public final int size() {
        return ((CircularDeque) this).size;
    }

    @Override
    public final E remove(int index) {
        CircularDeque deque = (CircularDeque) this;
        // Rejects indexes outside 0..size-1 before any slot is touched.
        com.bumptech.glide.manager.ListIndex.checkElementIndex(index, deque.size);
        Object removed;
        // Removing the last element only clears its slot and shrinks size; head stays where it is.
        if (index == kotlin.collections.CollectionsKt.getLastIndex(deque)) {
            if (deque.isEmpty()) {
                throw new NoSuchElementException("ArrayDeque is empty.");
            }
            int head = deque.head;
            int last = deque.positiveMod(kotlin.collections.CollectionsKt.getLastIndex(deque) + head);
            Object[] elements = deque.elementData;
            removed = elements[last];
            elements[last] = null;
            deque.size--;
        } else if (index == 0) {
            if (deque.isEmpty()) {
                throw new NoSuchElementException("ArrayDeque is empty.");
            }
            Object[] elements = deque.elementData;
            int head = deque.head;
            removed = elements[head];
            elements[head] = null;
            deque.head = deque.incremented(head);
            deque.size--;
        } else {
            int internalIndex = deque.positiveMod(deque.head + index);
            Object[] elements = deque.elementData;
            removed = elements[internalIndex];
            // Close the gap from whichever end of the ring buffer is nearer.
            if (index < deque.size >> 1) {
                // Front half: the elements from head up to the removed slot shift one step toward
                // it, then the old head slot is freed. Example with capacity 8, head 6, size 5
                // (slots 6,7,0,1,2): index 1 maps to slot 7, 1 < 2, slot 6 moves into slot 7 and
                // head becomes 7.
                int head = deque.head;
                if (internalIndex >= head) {
                    ArrayOps.copyInto(elements, elements, head + 1, head, internalIndex);
                } else {
                    // The removed slot lies past the wrap: slots 0 up to it shift right by one,
                    // the last array slot is carried into slot 0, then the run from head to the
                    // array end shifts right.
                    ArrayOps.copyInto(elements, elements, 1, 0, internalIndex);
                    Object[] wrapped = deque.elementData;
                    wrapped[0] = wrapped[wrapped.length - 1];
                    int wrappedHead = deque.head;
                    ArrayOps.copyInto(wrapped, wrapped, wrappedHead + 1, wrappedHead, wrapped.length - 1);
                }
                Object[] current = deque.elementData;
                int currentHead = deque.head;
                current[currentHead] = null;
                deque.head = deque.incremented(currentHead);
            } else {
                // Back half: tail is the slot of the last element; the elements after the removed
                // slot move one step toward it and the old tail slot is cleared.
                int head = deque.head;
                int tail = deque.positiveMod(kotlin.collections.CollectionsKt.getLastIndex(deque) + head);
                Object[] current = deque.elementData;
                int next = internalIndex + 1;
                if (internalIndex <= tail) {
                    ArrayOps.copyInto(current, current, internalIndex, next, tail + 1);
                } else {
                    // The run wraps: slots up to the array end shift left by one, slot 0 is
                    // carried into the last slot, then slots 1 through tail shift left.
                    ArrayOps.copyInto(current, current, internalIndex, next, current.length);
                    Object[] wrapped = deque.elementData;
                    wrapped[wrapped.length - 1] = wrapped[0];
                    ArrayOps.copyInto(wrapped, wrapped, 0, 1, tail + 1);
                }
                deque.elementData[tail] = null;
            }
            // Size drops only after the shifts, because tail and the half check are computed from
            // the old size.
            deque.size--;
        }
        return (E) removed;
    }
}
