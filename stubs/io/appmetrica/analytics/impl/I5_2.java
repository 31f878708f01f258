// Stand-in for an obfuscated AppMetrica internal class (not served under this name); called members only.
package io.appmetrica.analytics.impl;

public class I5_2 {

    public static void a(I5_2 target) {
    }
}
