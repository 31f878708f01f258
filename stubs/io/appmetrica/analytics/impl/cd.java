// Stand-in for an obfuscated AppMetrica SDK internal class (not served); holds what its callers give it.
package io.appmetrica.analytics.impl;

public class cd {
    public static void a(cd target, java.util.ArrayList<?> values) {
    }
}
