/*
 * Folding step for plusContext: it removes any existing element with the incoming key and appends
 * the new element. It keeps an Interceptor as the outermost element, which CombinedContext.get
 * checks first.
 */
package context

internal object Combine : (Context2, Context2.Element) -> Context2 {
    override fun invoke(acc: Context2, element: Context2.Element): Context2 {
        val removed = acc.minusKey(element.key)
        // 如果没有,直接返回element
        if (removed === EmptyCoroutineContext) {
            return element
        } else {
            val interceptor = removed[Interceptor.Key]
            if (interceptor == null) return CombinedContext(removed, element)
            val left = removed.minusKey(Interceptor.Key)
            return when {
                left === EmptyCoroutineContext -> CombinedContext(element, interceptor)
                else -> CombinedContext(CombinedContext(left, element), interceptor)
            }
        }
    }

}
