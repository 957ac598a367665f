/*
 * Adding the empty context returns the receiver; otherwise the elements fold in through Combine.
 */
package context

internal fun Context2.plusContext(context: Context2): Context2 {
    return if (context === EmptyCoroutineContext) {
        this
    } else {
        context.fold(this, Combine)
    }
}
