// Stand-in for an obfuscated AppMetrica SDK internal class (not served); holds what its callers give it.
package io.appmetrica.analytics.idsync.impl;

public class n_2 {
    public static void a(D_2 d, n_2 n, io.appmetrica.analytics.idsync.internal.model.RequestConfig config) {
    }
}
