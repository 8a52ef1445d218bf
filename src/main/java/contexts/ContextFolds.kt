/*
 * Fold functions over a coroutine context: one detects any Copyable element, and the other
 * rebuilds the context with each Copyable swapped for its child copy.
 */
package contexts

import kotlin.coroutines.CoroutineContext

/** Fold operations for merging coroutine contexts that hold copyable elements. */
object ContextFolds {
    /** An element that a child coroutine gets a copy of, or a merge with its own one. */
    interface Copyable : CoroutineContext.Element {
        fun copyForChild(): CoroutineContext.Element

        fun mergeForChild(overwritingElement: CoroutineContext.Element): CoroutineContext
    }

    /**
     * Start the fold from false; once it is true, the result stays true.
     */
    @JvmField val HAS_COPYABLE_ELEMENTS: (Boolean, CoroutineContext.Element) -> Boolean =
        { result, element -> result || element is Copyable }

    @JvmField val COPY_REMAINING: (CoroutineContext, CoroutineContext.Element) -> CoroutineContext =
        { result, element -> result.plus(if (element is Copyable) element.copyForChild() else element) }
}
