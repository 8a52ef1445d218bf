/*
 * A CancellationException that also records its task; the cause is attached only when one is
 * given.
 */
package jobs;

import java.util.concurrent.CancellationException;

public final class TaskCancelledException extends CancellationException {
    public final TaskSupport job;

    public TaskCancelledException(String message, Throwable cause, TaskSupport job) {
        super(message);
        this.job = job;
        if (cause != null) {
            initCause(cause);
        }
    }
}
