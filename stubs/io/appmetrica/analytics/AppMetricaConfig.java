// Stand-in for AppMetrica AppMetricaConfig (SDK not on the class path) (not served); holds what its callers give it.
package io.appmetrica.analytics;

public class AppMetricaConfig {
}
