/*
 * Plain unit tests, without Robolectric, for coroutine job helpers reached through Helpers. They
 * cover completion handlers on TaskSupport jobs, folding coroutine contexts that hold copyable
 * elements, the default get and minusKey of a single element, and the search for an
 * UndispatchedFrame up a chain of stack frames. The fixtures supply what these need: Plain and Tag
 * elements under chosen keys, where Tag copies and merges leave marks in the name; Frame for
 * caller chains; and record for handlers that log every cause they receive.
 */
package org.dratelin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bumptech.glide.Helpers;
import contexts.ContextFolds;
import java.util.ArrayList;
import java.util.List;
import jobs.DispatchedFrame;
import jobs.NoOpHandle;
import jobs.TaskCancelledException;
import jobs.TaskNode;
import jobs.TaskSupport;
import jobs.UndispatchedFrame;
import jobs.UndispatchedMarker;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;
import org.junit.Test;

/** The coroutine job helpers of Helpers, and the one-element Element.get and minusKey. */
public class JobHelpersTest {
    /**
     * Two distinct anonymous keys; keys are compared by identity, so A and B never match each
     * other.
     */
    static final CoroutineContext.Key<?> A = new CoroutineContext.Key<Tag>() {}, B = new CoroutineContext.Key<Tag>() {};

    static class Plain extends AbstractCoroutineContextElement {
        Plain(CoroutineContext.Key<?> key) { super(key); }
    }

    /**
     * A copy appends a prime and a merge joins names with a plus, so each element's name shows
     * which operation produced it.
     */
    static class Tag extends Plain implements ContextFolds.Copyable {
        final String name;
        Tag(CoroutineContext.Key<?> key, String name) { super(key); this.name = name; }
        public CoroutineContext.Element copyForChild() { return new Tag(getKey(), name + "'"); }
        public CoroutineContext mergeForChild(CoroutineContext.Element o) { return new Tag(getKey(), name + "+" + ((Tag) o).name); }
    }

    /**
     * A continuation that does nothing but expose a caller frame, used to build chains for the
     * frame search.
     */
    static class Frame implements Continuation<Object>, CoroutineStackFrame {
        final CoroutineStackFrame caller;
        Frame(CoroutineStackFrame caller) { this.caller = caller; }
        public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
        public void resumeWith(Object result) {}
        public CoroutineStackFrame getCallerFrame() { return caller; }
        public StackTraceElement getStackTraceElement() { return null; }
    }

    /**
     * The node logs every cause it is invoked with, null included, so a list's size counts
     * invocations.
     */
    static TaskNode record(List<Throwable> seen) {
        return new TaskNode() {
            @Override public void invoke(Throwable cause) { seen.add(cause); }
        };
    }

    static String name(CoroutineContext c, CoroutineContext.Key<?> key) {
        return ((Tag) c.get((CoroutineContext.Key) key)).name;
    }

    @Test
    public void handlerRunsOnceWhenTheJobIsCancelled() {
        TaskSupport job = new TaskSupport(true);
        List<Throwable> seen = new ArrayList<>();
        TaskNode node = record(seen);
        // On an active job with no handlers, flag 0 without the cancelling option hands back the
        // node itself as the handle.
        assertSame(node, Helpers.invokeOnCompletion(job, false, node, 0));
        Helpers.cancel(job);
        // A second cancel must not run the handler again, so the log keeps one entry.
        Helpers.cancel(job);
        assertEquals(1, seen.size());
        TaskCancelledException e = (TaskCancelledException) seen.get(0);
        assertEquals("Job was cancelled", e.getMessage());
        assertSame(job, e.job);
    }

    @Test
    public void registrationBranches() {
        // Second handler promotes the single node to a chain; a cancelling handler is wrapped and still runs once.
        TaskSupport job = new TaskSupport(true);
        List<Throwable> first = new ArrayList<>(), cancelling = new ArrayList<>(), bit1 = new ArrayList<>();
        Helpers.invokeOnCompletion(job, false, record(first), 0);
        TaskNode node = record(cancelling);
        // With the cancelling option the returned handle is a wrapper, not the node passed in.
        assertTrue(Helpers.invokeOnCompletion(job, true, node, 0) != node);
        TaskNode plain = record(bit1);
        // With flag 1 the cancelling registration hands back the node itself, unlike the call
        // above.
        assertSame(plain, Helpers.invokeOnCompletion(job, true, plain, 1));
        Helpers.cancel(job);
        assertEquals(1, first.size());
        assertEquals(1, cancelling.size());
        assertEquals(1, bit1.size());
        // On a finished job: bit 2 runs the handler at once with the cause; without it nothing runs.
        List<Throwable> late = new ArrayList<>();
        // Once the job is finished, registering returns the no-op handle; flag 0 drops the handler
        // unrun, while flag 2 runs it at once with the same cause object the first handler got.
        assertSame(NoOpHandle.INSTANCE, Helpers.invokeOnCompletion(job, false, record(late), 0));
        assertTrue(late.isEmpty());
        assertSame(NoOpHandle.INSTANCE, Helpers.invokeOnCompletion(job, false, record(late), 2));
        assertSame(first.get(0), late.get(0));
        // A job completed normally gives null; an inactive one keeps its handlers until cancelled.
        TaskSupport done = new TaskSupport(true);
        // A normal completion has no cause, so the handler run at once receives null.
        done.complete();
        late.clear();
        Helpers.invokeOnCompletion(done, true, record(late), 2);
        assertEquals(1, late.size());
        assertNull(late.get(0));
        // Created inactive, the job holds its handler until cancelled, which then delivers a
        // TaskCancelledException.
        TaskSupport inactive = new TaskSupport(false);
        List<Throwable> waiting = new ArrayList<>();
        Helpers.invokeOnCompletion(inactive, false, record(waiting), 0);
        assertTrue(waiting.isEmpty());
        Helpers.cancel(inactive);
        assertTrue(waiting.get(0) instanceof TaskCancelledException);
    }

    @Test
    public void contextMergeCopiesAndMergesCopyableElements() {
        Plain p = new Plain(A), q = new Plain(B);
        // Without Copyable elements, folding is plain addition: each key keeps its own element,
        // and on a shared key the added element wins.
        CoroutineContext plus = Helpers.foldCopies(p, q, true);
        assertSame(p, plus.get((CoroutineContext.Key) A));
        assertSame(q, plus.get((CoroutineContext.Key) B));
        Plain p2 = new Plain(A);
        assertSame(p2, Helpers.foldCopies(p, p2, true).get((CoroutineContext.Key) A));
        // A copyable on both sides is merged; one only in the added context is copied.
        CoroutineContext merged = Helpers.foldCopies(new Tag(A, "a"), new Tag(A, "x").plus(new Tag(B, "b")), false);
        // a in the parent and x in the added context share key A and merge to a+x; b exists only
        // in the added context and is copied to b'.
        assertEquals("a+x", name(merged, A));
        assertEquals("b'", name(merged, B));
        // A copyable only in the parent is copied for a new coroutine, kept as is otherwise.
        assertEquals("a'", name(Helpers.foldCopies(new Tag(A, "a"), q, true), A));
        // The boolean decides the fate of a copyable found only in the parent: true above gave a',
        // false keeps a unchanged.
        assertEquals("a", name(Helpers.foldCopies(new Tag(A, "a"), q, false), A));
    }

    @Test
    public void singleElementGetAndMinusKey() {
        Plain p = new Plain(A);
        // A single element answers get only for its own key and null otherwise; minusKey of its
        // own key leaves the empty context, and of any other key returns the element unchanged.
        assertSame(p, CoroutineContext.Element.DefaultImpls.get(p, A));
        assertNull(CoroutineContext.Element.DefaultImpls.get(p, B));
        assertSame(EmptyCoroutineContext.INSTANCE, CoroutineContext.Element.DefaultImpls.minusKey(p, A));
        assertSame(p, CoroutineContext.Element.DefaultImpls.minusKey(p, B));
    }

    @Test
    public void undispatchedFrameStoresContextAndValue() {
        UndispatchedFrame top = new UndispatchedFrame(null);
        CoroutineContext marked = UndispatchedMarker.INSTANCE;
        // The search walks Frame, Frame, then top; the first UndispatchedFrame among the callers
        // is returned and stores the context and old value as a pair in threadState.
        assertSame(top, Helpers.updateUndispatchedFrame(new Frame(new Frame(top)), marked, "old"));
        assertEquals(new kotlin.Pair<>(marked, "old"), top.threadState.get());
        // Without UndispatchedMarker in the context, nothing is searched or stored and the result
        // is null.
        assertNull(Helpers.updateUndispatchedFrame(new Frame(top), EmptyCoroutineContext.INSTANCE, "old"));
        DispatchedFrame dispatched = new DispatchedFrame() {
            public CoroutineStackFrame getCallerFrame() { return top; }
            public StackTraceElement getStackTraceElement() { return null; }
        };
        // A DispatchedFrame ahead of the undispatched one ends the search with null, as does a
        // chain that ends in null.
        assertNull(Helpers.updateUndispatchedFrame(new Frame(dispatched), marked, "old"));
        assertNull(Helpers.updateUndispatchedFrame(new Frame(null), marked, "old"));
    }
}
