/*
 * An empty abstract class with no members.
 */
package app.collections;

public abstract class CollectionsBase {
}
