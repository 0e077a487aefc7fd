/*
 * Adds one throwable to another's suppressed list through a reflected Throwable.addSuppressed
 * method, and returns a FallbackThreadLocalRandom as the default Random. The method is found once,
 * in the static initializer of a nested holder class. If no matching method was found,
 * addSuppressed does nothing. Any failure of the reflective call is rethrown without being
 * declared.
 */
package suppressed;

import java.lang.reflect.Method;

import kotlin.collections.ArraysKt;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

// Looks up Throwable's suppression methods reflectively.
public class SuppressionHelper
{
    public void addSuppressed(Throwable cause, Throwable exception)
    {
        try
        {
            // Reading this field runs the holder's static initializer on first use, so Throwable's
            // methods are scanned only once per class loader.
            Method addSuppressedMethod = ReflectionCache.addSuppressedMethod;
            // The field is null when Throwable had no public addSuppressed taking exactly one
            // Throwable; the exception is then dropped without error.
            if (addSuppressedMethod != null)
            {
                addSuppressedMethod.invoke(cause, exception);
            }
        }
        catch (Throwable thrown)
        {
            // Method.invoke wraps an exception thrown by addSuppressed in an
            // InvocationTargetException, so that wrapper, not the original, is what gets rethrown.
            throw sneakyThrow(thrown);
        }
    }

    public Random createDefault()
    {
        return new FallbackThreadLocalRandom();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so no check happens at run time and a checked
        // exception escapes without a throws clause. The RuntimeException return type lets callers
        // write throw sneakyThrow(...), even though the method never returns.
        throw (T) thrown;
    }

    private static final class ReflectionCache
    {
        public static final ReflectionCache INSTANCE = new ReflectionCache();
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static
        {
            // getMethods lists only public methods, including inherited ones.
            Method[] methods = Throwable.class.getMethods();
            Method foundAddSuppressed = null;
            for (Method method : methods)
            {
                if (method.getName().equals("addSuppressed"))
                {
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    // A method is accepted only when the single one of its parameter types is
                    // Throwable.class.
                    if (Throwable.class.equals(ArraysKt.singleOrNull(parameterTypes)))
                    {
                        foundAddSuppressed = method;
                        break;
                    }
                }
            }
            addSuppressedMethod = foundAddSuppressed;
            Method foundGetSuppressed = null;
            for (Method method : methods)
            {
                if (method.getName().equals("getSuppressed"))
                {
                    // getSuppressed is matched by name alone, with no parameter check; the first
                    // match in getMethods order wins.
                    foundGetSuppressed = method;
                    break;
                }
            }
            getSuppressedMethod = foundGetSuppressed;
        }
    }
}
