package context

/**
 * The context with no elements: lookups find nothing and folding returns the initial value.
 */
object EmptyCoroutineContext : Context2 {
    override fun <E : Context2.Element> get(key: Context2.Key<E>): E? = null
    override fun <R> fold(initial: R, operation: (R, Context2.Element) -> R): R = initial
    override fun minusKey(key: Context2.Key<*>): Context2 = this
}
