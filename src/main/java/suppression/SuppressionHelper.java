/*
 * Attaches suppressed exceptions through Throwable.addSuppressed, which is looked up once by
 * reflection, and supplies a Kotlin Random. The lookups live in a nested holder class that is
 * initialized on its first field access, which addSuppressedException triggers.
 */
package suppression;

import kotlin.collections.ArraysKt;

import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;

public class SuppressionHelper {

    public void addSuppressedException(Throwable cause, Throwable exception) {
        try {
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");
            // If no matching addSuppressed exists, the method is null and the call silently does
            // nothing.
            Method method = SuppressedMethods.addSuppressedMethod;
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable throwable) {
            // Null-argument failures and reflection errors propagate unchanged and undeclared; an
            // error thrown by addSuppressed itself arrives wrapped in InvocationTargetException.
            throw sneakyThrow(throwable);
        }
    }

    public kotlin.random.Random newSuppressionStrategy() {
        // A new instance is created on every call.
        return new kotlin.random.FallbackThreadLocalRandom();
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
        throw (E) throwable;
    }

    private static final class SuppressedMethods {
        public static final SuppressedMethods INSTANCE;
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            INSTANCE = new SuppressedMethods();
            Method[] methods = Throwable.class.getMethods();
            Intrinsics.checkNotNull(methods);

            // addSuppressed(Throwable), looked up reflectively
            Method m = null;
            for (Method method : methods) {
                if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                    Class[] parameterTypes = method.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "getParameterTypes(...)");
                    // singleOrNull yields null unless exactly one parameter exists, so only a
                    // one-argument Throwable overload matches.
                    if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                        m = method;
                        break;
                    }
                }
            }

            addSuppressedMethod = m;

            m = null;
            // Matches by name alone, taking the first getSuppressed found regardless of its
            // parameters.
            for (Method method : methods) {
                if (Intrinsics.areEqual(method.getName(), "getSuppressed")) {
                    m = method;
                    break;
                }
            }

            getSuppressedMethod = m;
        }
    }
}
