package jobs;

/**
 * What registering a handler returns: the stored node, or NoOpHandle when nothing was stored.
 */
public interface TaskHandle {
}
