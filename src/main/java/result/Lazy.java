/*
 * A single getValue accessor, returning an untyped Object.
 */
package result;

public interface Lazy {
    Object getValue();
}
