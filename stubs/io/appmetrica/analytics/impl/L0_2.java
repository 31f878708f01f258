// Stand-in for an obfuscated AppMetrica SDK internal class (not served); holds what its callers give it.
package io.appmetrica.analytics.impl;

public class L0_2 {
    public static void a(L0_2 target, io.appmetrica.analytics.plugins.PluginErrorDetails details, String message) {
    }

    public static void a(L0_2 target, io.appmetrica.analytics.plugins.PluginErrorDetails details) {
    }
}
