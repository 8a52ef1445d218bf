/*
 * Wraps the handler chain of a task that has not started yet and returns it from nodeChain.
 */
package jobs;

/**
 * The handlers of a task that has not started yet.
 */
public final class InactiveNodeChain implements IncompleteState {
    private final NodeChain list;

    public InactiveNodeChain(NodeChain list) {
        this.list = list;
    }

    @Override
    public NodeChain nodeChain() {
        return list;
    }
}
