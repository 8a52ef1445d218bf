/*
 * An empty abstract base class with no fields or methods.
 */
package common;

public abstract class AbstractBase {
}
