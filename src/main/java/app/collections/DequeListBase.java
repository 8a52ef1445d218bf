/*
 * Empty abstract subclass of AbstractBase with a type parameter and no members of its own.
 */
package app.collections;

import common.AbstractBase;

public abstract class DequeListBase<E> extends AbstractBase {
}
