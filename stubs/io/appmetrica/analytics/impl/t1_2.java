// Stand-in for an obfuscated AppMetrica SDK internal class (not served); holds what its callers give it.
package io.appmetrica.analytics.impl;

public class t1_2 {
    public void b(android.content.Context context, io.appmetrica.analytics.AppMetricaConfig config) {
    }

    public void e() {
    }

    public static void a(Object[] args) {
    }
}
