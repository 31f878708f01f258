// Stand-in for the Kotlin stdlib's reflective Throwable.addSuppressed holder (internal to the stdlib); null when unresolved.
package app.charging;

import java.lang.reflect.Method;

public final class SuppressedMethod {
    public static Method method;
}
