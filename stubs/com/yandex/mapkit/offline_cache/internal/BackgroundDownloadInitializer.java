// Stand-in for an internal Yandex MapKit class (obfuscated in the app, not served here): a type only.
package com.yandex.mapkit.offline_cache.internal;

public class BackgroundDownloadInitializer {
}
