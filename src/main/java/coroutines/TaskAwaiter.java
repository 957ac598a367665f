package coroutines;

import ei.o_2;
import ei.p_2;

import g6.f_2;
import g6.l_2;

import gh.n_2;
import gh.u_2;

import java.util.concurrent.CancellationException;

import context.d_2;

import mh.h_2;

/**
 * Bridges an l_2 task to a d_2 completion. It returns either k()'s value directly or what
 * continuation.B() yields.
 */
public final class TaskAwaiter {

    /**
     * No cancellation token is passed, so no cancel handler is registered on this path.
     */
    public static final <T> Object await(final l_2<T> task, d_2<? super T> completion) {
        return awaitInternal(task, null, completion);
    }

    private static final <T> Object awaitInternal(final l_2<T> task, final g6.b_2 cancellationToken, d_2<? super T> completion) {
        try {
            // When m() is true, nothing is registered. A non-null j() is thrown first, then l()
            // gives a CancellationException, and otherwise k() is returned.
            if (task.m()) {
                Exception e = task.j();
                if (e != null) {
                    throw e;
                } else if (task.l()) {
                    throw new CancellationException("Task " + task + " was cancelled normally.");
                } else {
                    return task.k();
                }
            } else {
                p_2 continuation = new p_2<>(lh.b_2.b(completion), 1);

                continuation.E();
                final class CompletionListener implements f_2<T> {
                    CompletionListener() {
                    }

                    @Override
                    public void onComplete(l_2<T> it) {
                        // Uses the same precedence as the fast path: j() beats l(), and k() is
                        // delivered only when both are clear.
                        Exception e = it.j();
                        if (e == null) {
                            if (it.l()) {
                                o_2.a_2.a(continuation, null, 1, null);
                            } else {
                                d_2 target = continuation;
                                n_2.a_2 n = n_2.o;
                                target.e(n_2.a(it.k()));
                            }
                        } else {
                            d_2 target = continuation;
                            n_2.a_2 n = n_2.o;
                            // The exception is wrapped by gh.o_2.a and handed to e(), not thrown
                            // on the completing thread.
                            target.e(n_2.a(gh.o_2.a(e)));
                        }

                    }
                }

                // DirectExecutor makes the listener run on whichever thread completes the task,
                // without any hop.
                task.c(DirectExecutor.INSTANCE, new CompletionListener());
                // Registered only when a token is supplied, and then calls a() on it.
                if (cancellationToken != null) {
                    final class CancelHandler extends uh.n_2 implements th.l_2 {
                        CancelHandler() {
                            super(1);
                        }

                        public final void onCancel(Throwable cause) {
                            cancellationToken.a();
                        }

                        @Override
                        public Object invoke(Object value) {
                            this.onCancel((Throwable) value);
                            return u_2.a;
                        }
                    }

                    continuation.g(new CancelHandler());
                }

                Object result = continuation.B();
                if (result == lh.b_2.c()) {
                    h_2.c(completion);
                }

                return result;
            }
        } catch (Throwable throwable) {
            // Every throwable, including j()'s checked Exception, leaves this method unchecked and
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
