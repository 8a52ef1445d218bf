/*
 * A no-argument callback that returns one value per call.
 */
package function;

public interface Producer {
    Object invoke();
}
