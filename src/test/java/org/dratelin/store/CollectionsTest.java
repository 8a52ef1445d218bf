/*
 * Exercises the app's collection and result helpers through their public calls, with a ring deque
 * built by reflection as the only setup. The deque tests lay out a backing array and head index,
 * then remove by logical index and check both the returned item and what remains. The other tests
 * build their inputs inline and check order, equality, identity of the empty singletons and the
 * exceptions thrown. No state is shared between tests except the EmptySet and EmptyMap singletons,
 * which are compared by identity.
 */
package org.dratelin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.collections.CircularDeque;
import app.collections.CollectionsKt;
import app.collections.EmptyMap;
import app.collections.EmptySet;
import app.collections.MapsKt;
import com.google.crypto.tink.shaded.protobuf.EntryIterator;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import result.Failure;
import result.Pair;
import result.Result;
import result.SynchronizedLazy;
import sequences.SeededSequence;

/** DequeList.remove, CollectionsKt, MapsKt, Pair, Failure, Result, SynchronizedLazy, EntryIterator. */
public class CollectionsTest {

    // Nothing in the app fills a deque, so the test lays out the ring itself.
    static CircularDeque<String> ring(int head, Object... data) throws Exception {
        // Writes the backing array, head index and size straight into the deque's fields, so the
        // array must use null only for empty slots, because size is the count of non-null entries.
        // With ring(4, "c", "d", "e", "f", "a", "b") the logical order starts at slot 4 and wraps,
        // giving a, b, c, d, e, f.
        CircularDeque<String> deque = new CircularDeque<>();
        set(deque, "elementData", data);
        set(deque, "head", head);
        set(deque, "size", (int) Arrays.stream(data).filter(e -> e != null).count());
        return deque;
    }

    static void set(Object target, String name, Object value) throws Exception {
        // Looks the field up on CircularDeque itself, so a field declared only on a superclass
        // would throw NoSuchFieldException; setAccessible lets a private field be written.
        Field f = CircularDeque.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    static ArrayList<Object> list(Object... items) {
        // Copies into a mutable ArrayList, since Arrays.asList alone is fixed-size and one test
        // later adds to the source.
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void dequeRemovesFromBackFrontAndMiddleOfAWrappedRing() throws Exception {
        CircularDeque<String> deque = ring(4, "c", "d", "e", "f", "a", "b");
        // In logical order a to f: index 5 takes f from the back, index 0 then takes a from the
        // front, leaving b, c, d, e, whose index 1 is c.
        assertEquals("f", deque.remove(5));
        assertEquals("a", deque.remove(0));
        assertEquals("c", deque.remove(1));
        assertEquals(Arrays.asList("b", "d", "e"), new ArrayList<>(deque));
    }

    @Test
    public void dequeMiddleRemovalsShiftTheNearerEnd() throws Exception {
        // Head 0 with one null slot gives size 5, logical a to e; removing index 1 (b) leaves a,
        // c, d, e, where index 2 is d.
        CircularDeque<String> flat = ring(0, "a", "b", "c", "d", "e", null);
        assertEquals("b", flat.remove(1));
        assertEquals("d", flat.remove(2));
        assertEquals(Arrays.asList("a", "c", "e"), new ArrayList<>(flat));
        // A full ring starting at slot 2 reads a to f; after d is removed the size is 5, so index
        // 5 is already one past the end.
        CircularDeque<String> wrapped = ring(2, "e", "f", "a", "b", "c", "d");
        assertEquals("d", wrapped.remove(3));
        assertEquals(Arrays.asList("a", "b", "c", "e", "f"), new ArrayList<>(wrapped));
        assertThrows(IndexOutOfBoundsException.class, () -> wrapped.remove(5));
        assertThrows(IndexOutOfBoundsException.class, () -> wrapped.remove(-1));
        // An empty deque rejects even index 0.
        assertThrows(IndexOutOfBoundsException.class, () -> new CircularDeque<String>().remove(0));
    }

    @Test
    public void setsAndMapsBySize() {
        assertSame(EmptySet.INSTANCE, CollectionsKt.toSetOf(list()));
        assertTrue(EmptySet.INSTANCE.isEmpty());
        assertThrows(UnsupportedOperationException.class, () -> CollectionsKt.toSetOf(list("a")).add("b"));
        // Duplicates are dropped but the first-seen order b, a, c is kept, which is why the set is
        // copied into a list and compared in order.
        assertEquals(Arrays.asList("b", "a", "c"), new ArrayList<>(CollectionsKt.toSetOf(list("b", "a", "b", "c"))));
        assertSame(EmptyMap.INSTANCE, MapsKt.toMap(list()));
        assertNull(EmptyMap.INSTANCE.get("k"));
        assertEquals(Collections.singletonMap("k", 1), MapsKt.toMap(list(new Pair("k", 1))));
        // A repeated key keeps its first position in key order while the later value 3 replaces 1.
        Map<?, ?> map = MapsKt.toMap(list(new Pair("k", 1), new Pair("j", 2), new Pair("k", 3)));
        assertEquals(Arrays.asList("k", "j"), new ArrayList<>(map.keySet()));
        assertEquals(3, map.get("k"));
        ArrayList<Object> source = list("x");
        // Adding to the source after the copy checks that the copy does not change with it.
        ArrayList<?> copy = CollectionsKt.toArrayList(source);
        source.add("y");
        assertEquals(list("x"), copy);
        assertTrue(CollectionsKt.containsItem(source, "y"));
        assertThrows(NullPointerException.class, () -> CollectionsKt.containsItem(null, "y"));
    }

    @Test
    public void pairFailureAndResult() {
        assertEquals(new Pair("a", null), new Pair("a", null));
        assertFalse(new Pair("a", 1).equals(new Pair("a", 2)));
        // 3007 is 31 times 97, the hash of "a", so the null second part adds zero.
        assertEquals(3007, new Pair("a", null).hashCode());
        assertEquals("(a, null)", new Pair("a", null).toString());
        IllegalStateException cause = new IllegalStateException("x");
        assertEquals(new Failure(cause), new Failure(cause));
        // Equality follows the cause object: a second exception with the same message is a
        // different Throwable, and Throwable compares by identity.
        assertFalse(new Failure(cause).equals(new Failure(new IllegalStateException("x"))));
        assertEquals("Failure(java.lang.IllegalStateException: x)", new Failure(cause).toString());
        assertThrows(NullPointerException.class, () -> new Failure(null));
        // The wrapped cause comes back for a Failure and null for any other value, here a plain
        // string.
        assertSame(cause, Result.exceptionOrNull(new Failure(cause)));
        assertNull(Result.exceptionOrNull("value"));
    }

    @Test
    public void lazyComputesOnceAndRetriesAfterAFailure() {
        AtomicInteger calls = new AtomicInteger();
        // The supplier fails on its first call only, so the test can show that a thrown exception
        // leaves the lazy uninitialized and the next getValue calls the supplier again.
        SynchronizedLazy lazy = new SynchronizedLazy(() -> {
            if (calls.incrementAndGet() == 1) throw new IllegalStateException("first");
            return "v" + calls.get();
        });
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        assertEquals(0, calls.get());
        assertThrows(IllegalStateException.class, lazy::getValue);
        assertEquals("v2", lazy.getValue());
        assertEquals("v2", lazy.getValue());
        assertEquals("v2", lazy.toString());
        // Two calls in all: the failed one and the one that made v2; later getValue and toString
        // use the stored value.
        assertEquals(2, calls.get());
    }

    @Test
    public void seededIteratorYieldsUntilNullLazily() {
        List<Object> asked = new ArrayList<>();
        // Seed 1 and a step that returns x + 1 below 3 and null from 3 on, so the sequence is 1,
        // 2, 3; asked records each value handed to the step.
        EntryIterator it = new EntryIterator(new SeededSequence(() -> 1, x -> {
            asked.add(x);
            return (Integer) x < 3 ? (Integer) x + 1 : null;
        }));
        List<Object> seen = new ArrayList<>();
        seen.add(it.next());
        // The first element comes from the seed alone, so the step has not run yet.
        assertTrue(asked.isEmpty());
        while (it.hasNext()) seen.add(it.next());
        assertEquals(Arrays.asList(1, 2, 3), seen);
        assertFalse(it.hasNext());
        assertThrows(NoSuchElementException.class, it::next);
        assertThrows(UnsupportedOperationException.class, it::remove);
        // A null seed gives an empty sequence without calling the step.
        assertFalse(new EntryIterator(new SeededSequence(() -> null, x -> x)).hasNext());
    }
}
