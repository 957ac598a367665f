package coroutines;

import kotlinx.coroutines.CancellableContinuationImpl;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.Result;
import kotlin.Unit;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.DebugProbesKt;

/**
 * Bridges a Task to a Continuation completion. It returns either getResult()'s value directly or
 * what continuation.getResult() yields.
 */
public final class TaskAwaiter {

    /**
     * No cancellation token is passed, so no cancel handler is registered on this path.
     */
    public static final <T> Object await(final Task<T> task, Continuation<? super T> completion) {
        return awaitInternal(task, null, completion);
    }

    private static final <T> Object awaitInternal(final Task<T> task, final com.google.android.gms.tasks.CancellationTokenSource cancellationToken, Continuation<? super T> completion) {
        try {
            // When isComplete() is true, nothing is registered. A non-null getException() is thrown
            // first, then isCanceled() gives a CancellationException, and otherwise getResult() is
            // returned.
            if (task.isComplete()) {
                Exception e = task.getException();
                if (e != null) {
                    throw e;
                } else if (task.isCanceled()) {
                    throw new CancellationException("Task " + task + " was cancelled normally.");
                } else {
                    return task.getResult();
                }
            } else {
                CancellableContinuationImpl continuation = new CancellableContinuationImpl<>(kotlin.coroutines.intrinsics.IntrinsicsKt.intercepted(completion), 1);

                continuation.initCancellability();
                final class CompletionListener implements OnCompleteListener<T> {
                    CompletionListener() {
                    }

                    @Override
                    public void onComplete(Task<T> it) {
                        // Uses the same precedence as the fast path: getException() beats
                        // isCanceled(), and getResult() is delivered only when both are clear.
                        Exception e = it.getException();
                        if (e == null) {
                            if (it.isCanceled()) {
                                continuation.cancel(null);
                            } else {
                                Continuation target = continuation;
                                Result.Companion n = Result.Companion;
                                target.resumeWith(it.getResult());
                            }
                        } else {
                            Continuation target = continuation;
                            Result.Companion n = Result.Companion;
                            // The exception is wrapped by ResultKt.createFailure and handed to resumeWith(), not thrown
                            // on the completing thread.
                            target.resumeWith(kotlin.ResultKt.createFailure(e));
                        }

                    }
                }

                // DirectExecutor makes the listener run on whichever thread completes the task,
                // without any hop.
                task.addOnCompleteListener(DirectExecutor.INSTANCE, new CompletionListener());
                // Registered only when a token is supplied, and then calls cancel() on it.
                if (cancellationToken != null) {
                    final class CancelHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
                        CancelHandler() {
                            super(1);
                        }

                        public final void onCancel(Throwable cause) {
                            cancellationToken.cancel();
                        }

                        @Override
                        public Object invoke(Object value) {
                            this.onCancel((Throwable) value);
                            return Unit.INSTANCE;
                        }
                    }

                    continuation.invokeOnCancellation(new CancelHandler());
                }

                Object result = continuation.getResult();
                if (result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    DebugProbesKt.probeCoroutineSuspended(completion);
                }

                return result;
            }
        } catch (Throwable throwable) {
            // Every throwable, including getException()'s checked Exception, leaves this method unchecked and
            // unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
        throw (E) throwable;
    }
}
