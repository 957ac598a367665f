/*
 * Returns a new plain Binder on each call, so it can serve as a lazy initializer.
 */
package app.startup

import android.os.Binder

object BinderFactory : () -> Binder {
    override fun invoke(): Binder {
        return Binder()
    }
}
