/*
 * An empty marker interface, with no methods to implement.
 */
package source;

public interface SourceHook {
}
