// Stand-in for an obfuscated AppMetrica SDK internal class (not served); holds what its callers give it.
package io.appmetrica.analytics.impl;

public class d2_2 {
    public static void a(d2_2 target) {
    }
}
