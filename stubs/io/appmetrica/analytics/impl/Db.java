// Stand-in for an obfuscated AppMetrica SDK internal class (not served); holds what its callers give it.
package io.appmetrica.analytics.impl;

public class Db {
    public static void a(Db target, V_2 value) {
    }
}
