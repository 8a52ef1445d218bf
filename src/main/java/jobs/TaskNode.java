/*
 * Base for completion handlers; each node can itself be a task's state and the handle returned for
 * it.
 */
package jobs;

/**
 * A completion handler. A task with a single handler keeps the node itself as its state.
 */
public abstract class TaskNode implements IncompleteState, TaskHandle {
    public TaskSupport owner;

    /** Called with the failure cause, or null when the task completed normally. */
    public abstract void invoke(Throwable cause);

    @Override
    public final NodeChain nodeChain() {
        return null;
    }
}
