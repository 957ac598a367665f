/*
 * Context as an immutable set of elements indexed by Key. A single Element is a context of one and
 * delegates get, fold and minusKey to the ElementKt helpers; plus merges through plusContext.
 */
package context

interface Context2 {
    operator fun <E : Element> get(key: Key<E>): E?
    fun <R> fold(initial: R, operation: (R, Element) -> R): R
    fun plus(context: Context2): Context2 = plusContext(context)
    fun minusKey(key: Key<*>): Context2

    interface Key<out E : Element>

    interface Element : Context2 {
        val key: Key<*>

        override operator fun <E : Element> get(key: Key<E>): E? = getElement(key)
        override fun <R> fold(initial: R, operation: (R, Element) -> R): R = foldElement(initial, operation)
        override fun minusKey(key: Key<*>): Context2 = minusKeyElement(key)
    }
}
