// Stand-in for an obfuscated AppMetrica SDK internal class (not served); holds what its callers give it.
package io.appmetrica.analytics.impl;

public class b0_2 {
    public static void a(b0_2 target, android.content.Context context, io.appmetrica.analytics.AppMetricaLibraryAdapterConfig config) {
    }
}
