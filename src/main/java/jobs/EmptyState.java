/*
 * A handler-free state, either active or not yet started; it has no chain.
 */
package jobs;

public final class EmptyState implements IncompleteState {
    public final boolean active;

    public EmptyState(boolean active) {
        this.active = active;
    }

    @Override
    public NodeChain nodeChain() {
        return null;
    }
}
