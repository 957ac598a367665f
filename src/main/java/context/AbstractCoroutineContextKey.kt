package context

/**
 * A key that also matches elements stored under its base key, when safeCast accepts them.
 */
abstract class AbstractCoroutineContextKey<B : Context2.Element, E : B>(
    baseKey: Context2.Key<B>,
    private val safeCast: (element: Context2.Element) -> E?
) : Context2.Key<E> {
    // A key built on another such key shares that key's topmost base
    private val topmostKey: Context2.Key<*> = if (baseKey is AbstractCoroutineContextKey<*, *>) baseKey.topmostKey else baseKey

    internal fun tryCast(element: Context2.Element): E? = safeCast(element)

    internal fun isSubKey(key: Context2.Key<*>): Boolean = key === this || topmostKey === key
}
