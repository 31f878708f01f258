// Stand-in for an internal Yandex MapKit class (obfuscated in the app, not served here): its two called
// statics only hold the initializer they are given.
package com.yandex.mapkit.offline_cache.internal;

public class BackgroundDownloadJob {
    private static BackgroundDownloadInitializer initializer;
    private BackgroundDownloadInitializer jobInitializer;

    public static void a(BackgroundDownloadInitializer initializer) {
        BackgroundDownloadJob.initializer = initializer;
    }

    public static void b(BackgroundDownloadJob job, BackgroundDownloadInitializer initializer) {
        job.jobInitializer = initializer;
    }
}
