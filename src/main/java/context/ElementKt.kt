/*
 * Single-element behaviour: get returns the element only for an equal key, fold applies the
 * operation once, and minusKey yields the empty context on a match.
 */
package context

internal fun <E : Context2.Element> Context2.Element.getElement(key: Context2.Key<E>): E? {
    if (this.key == key) return this as E
    return null
}

internal fun <R> Context2.Element.foldElement(initial: R, operation: (R, Context2.Element) -> R): R = operation(initial, this)

internal fun Context2.Element.minusKeyElement(key: Context2.Key<*>): Context2 {
    if (this.key == key) {
        return EmptyCoroutineContext
    } else {
        return this
    }
}
