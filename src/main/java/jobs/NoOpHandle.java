/*
 * A stateless handle with one shared instance for every caller.
 */
package jobs;

public final class NoOpHandle implements TaskHandle {
    public static final NoOpHandle INSTANCE = new NoOpHandle();
}
