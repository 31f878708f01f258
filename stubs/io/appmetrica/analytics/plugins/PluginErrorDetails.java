// Stand-in for AppMetrica PluginErrorDetails (SDK not on the class path) (not served); holds what its callers give it.
package io.appmetrica.analytics.plugins;

public class PluginErrorDetails {
}
