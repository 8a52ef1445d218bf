/*
 * A growable list of task nodes; since it is already a chain, nodeChain returns itself.
 */
package jobs;

import java.util.ArrayList;

/**
 * The handlers of an active task, in the order they were added. Guarded by its own lock.
 */
public final class NodeChain implements IncompleteState {
    final ArrayList<TaskNode> nodes = new ArrayList<>();

    @Override
    public NodeChain nodeChain() {
        return this;
    }
}
