// Stand-in for an obfuscated AppMetrica internal class (not served under this name); reads the app standby bucket from the manager it is given.
package io.appmetrica.analytics.impl;

import android.app.usage.UsageStatsManager;

public final class u2_2 {

    public static Object c(c2_2 owner, UsageStatsManager manager) {
        return manager.getAppStandbyBucket();
    }
}
