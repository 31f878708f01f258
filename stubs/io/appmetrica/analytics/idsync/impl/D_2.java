// Stand-in for an obfuscated AppMetrica SDK internal class (not served); holds what its callers give it.
package io.appmetrica.analytics.idsync.impl;

public class D_2 {
}
