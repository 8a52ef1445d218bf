package jobs;

import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

/**
 * A frame of a coroutine that was dispatched: the walk for an undispatched frame stops here.
 */
public interface DispatchedFrame extends CoroutineStackFrame {
}
