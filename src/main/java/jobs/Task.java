package jobs;

/**
 * A task that handlers can wait on. TaskSupport is the one implementation.
 */
public interface Task {
}
