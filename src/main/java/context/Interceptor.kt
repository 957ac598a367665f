/*
 * Element that wraps and releases continuations under the companion Key; its lookup and removal
 * also accept AbstractCoroutineContextKey keys through InterceptorKt.
 */
package context

import kotlin.coroutines.Continuation

interface Interceptor : Context2.Element {
    fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>

    fun releaseInterceptedContinuation(continuation: Continuation<*>)

    override operator fun <E : Context2.Element> get(key: Context2.Key<E>): E? = getInterceptor(key)

    override fun minusKey(key: Context2.Key<*>): Context2 = minusKeyInterceptor(key)

    companion object Key : Context2.Key<Interceptor>

}
