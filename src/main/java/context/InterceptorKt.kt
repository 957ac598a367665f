/*
 * Key matching for Interceptor. An AbstractCoroutineContextKey matches when isSubKey accepts this
 * element's key and tryCast accepts the element. Any other key matches only if it is the
 * Interceptor Key itself.
 */
package context

internal fun <E : Context2.Element> Interceptor.getInterceptor(key: Context2.Key<E>): E? {
    if (key is AbstractCoroutineContextKey<*, *>) {
        @Suppress("UNCHECKED_CAST", "NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
        return if (key.isSubKey(this.key)) key.tryCast(this) as? E else null
    }
    @Suppress("UNCHECKED_CAST")
    return if (Interceptor.Key === key) this as E else null
}

internal fun Interceptor.minusKeyInterceptor(key: Context2.Key<*>): Context2 {
    if (key is AbstractCoroutineContextKey<*, *>) {
        return if (key.isSubKey(this.key) && key.tryCast(this) != null) {
            EmptyCoroutineContext
        } else {
            this
        }
    }
    return if (Interceptor.Key === key) EmptyCoroutineContext else this
}
