/*
 * A singleton context element with one shared key, so a context holds at most one marker.
 */
package jobs

import kotlin.coroutines.CoroutineContext

/** In a context, marks a coroutine that was started undispatched. */
object UndispatchedMarker : CoroutineContext.Element {
    @JvmField val KEY: CoroutineContext.Key<UndispatchedMarker> = object : CoroutineContext.Key<UndispatchedMarker> {}

    override val key: CoroutineContext.Key<*>
        get() = KEY
}
