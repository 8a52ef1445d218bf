package jobs;

/**
 * A handler that runs as soon as the task starts cancelling, and again when it completes.
 */
public abstract class CancellingNode extends TaskNode {
}
