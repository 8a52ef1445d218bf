/*
 * A stack frame that only links to its caller and reports no stack trace element of its own. Each
 * thread reading threadState sees only the pair it set there.
 */
package jobs;

import kotlin.Pair;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

/**
 * The frame of a coroutine started undispatched. threadState keeps the context and value it
 * must restore.
 */
public class UndispatchedFrame implements CoroutineStackFrame {
    public final ThreadLocal<Pair<CoroutineContext, Object>> threadState = new ThreadLocal<>();
    private final CoroutineStackFrame callerFrame;

    public UndispatchedFrame(CoroutineStackFrame callerFrame) {
        this.callerFrame = callerFrame;
    }

    @Override
    public CoroutineStackFrame getCallerFrame() {
        return callerFrame;
    }

    @Override
    public StackTraceElement getStackTraceElement() {
        return null;
    }
}
