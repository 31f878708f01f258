// Stand-in for an obfuscated AppMetrica internal class (not served under this name); passed through as it is.
package io.appmetrica.analytics.impl;

public class c2_2 {
}
