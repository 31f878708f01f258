// Stand-in for AppMetrica idsync RequestConfig (not served); holds what its callers give it.
package io.appmetrica.analytics.idsync.internal.model;

public class RequestConfig {
}
