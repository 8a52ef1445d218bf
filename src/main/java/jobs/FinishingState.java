/*
 * Holds the handler chain and root cause while cancelling. completing is set under this object's
 * lock after the cancelling handlers have run, just before the final state replaces this one.
 */
package jobs;

/**
 * A task that is cancelling: its cancelling handlers have been or are being told, and the
 * rest run when it completes. Read and changed under its own lock.
 */
public final class FinishingState implements IncompleteState {
    private final NodeChain list;
    private final Throwable rootCause;
    boolean completing;

    public FinishingState(NodeChain list, Throwable rootCause) {
        this.list = list;
        this.rootCause = rootCause;
    }

    @Override
    public NodeChain nodeChain() {
        return list;
    }

    public Throwable rootCause() {
        return rootCause;
    }

    public boolean isCompleting() {
        return completing;
    }
}
