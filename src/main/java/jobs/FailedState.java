/*
 * Holds the throwable the task ended with.
 */
package jobs;

/**
 * The final state of a task that failed or was cancelled.
 */
public final class FailedState {
    public final Throwable cause;

    public FailedState(Throwable cause) {
        this.cause = cause;
    }
}
