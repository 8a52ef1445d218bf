/*
 * One step of a fold building a child's context from a parent's. Non-copyable elements pass
 * through, while a copyable one is merged with leftover's element of the same key, and that key is
 * then removed from leftover. This leaves only unmatched elements in leftover.
 */
package jobs

import contexts.ContextFolds
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

/**
 * Folds a context into a new one, copying its copyable elements. An element that [leftover] also
 * holds is merged with that one, which is then taken out of [leftover].
 */
class CopyingFoldStep(
    private val leftover: Ref.ObjectRef<CoroutineContext>,
    private val isNewCoroutine: Boolean,
) : (CoroutineContext, CoroutineContext.Element) -> CoroutineContext {
    override fun invoke(
        result: CoroutineContext,
        element: CoroutineContext.Element,
    ): CoroutineContext {
        if (element !is ContextFolds.Copyable) {
            return result.plus(element)
        }
        val newElement = leftover.element.get(element.key)
        if (newElement == null) {
            // Without a match, only a new coroutine gets a copy; otherwise the element is reused.
            return result.plus(if (isNewCoroutine) element.copyForChild() else element)
        }
        leftover.element = leftover.element.minusKey(element.key)
        return result.plus(element.mergeForChild(newElement))
    }
}
