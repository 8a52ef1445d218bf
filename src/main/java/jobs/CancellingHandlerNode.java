/*
 * A cancelling node that forwards to a wrapped handler; the compare-and-set flag lets only the
 * first call through, so cancelling and then completing runs the handler once.
 */
package jobs;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps a handler so that it runs on cancellation, and only once.
 */
public final class CancellingHandlerNode extends CancellingNode {
    private final TaskNode handler;
    private final AtomicBoolean invoked = new AtomicBoolean();

    public CancellingHandlerNode(TaskNode handler) {
        this.handler = handler;
    }

    @Override
    public void invoke(Throwable cause) {
        if (invoked.compareAndSet(false, true)) {
            handler.invoke(cause);
        }
    }
}
