/*
 * An empty marker interface, with no methods to implement.
 */
package resource;

public interface ResourceHook {
}
