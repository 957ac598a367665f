package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

// Delegates to the standard library function imported above (explicit imports take precedence over this package)
fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> = createCoroutineUnintercepted(receiver, completion)

// Delegates to the standard library function imported above
fun <T> Continuation<T>.intercepted(): Continuation<T> = this.intercepted()
