package jobs;

/**
 * A state of a task that is still running or cancelling.
 */
public interface IncompleteState {
    /** The chain of handlers, or null when the state holds at most one handler. */
    NodeChain nodeChain();
}
