// Stand-in for Yandex MapKit (not served here): holds the API key and the one MapKit; getInstance before
// initialize throws, as the real one does.
package com.yandex.mapkit;

import android.content.Context;

public class MapKitFactory {
    private static String apiKey;
    private static MapKit instance;

    private MapKitFactory() {
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static void initialize(Context context) {
        if (instance == null) instance = new MapKit();
    }

    public static MapKit getInstance() {
        if (instance == null) throw new IllegalStateException("MapKitFactory.initialize() must be called first");
        return instance;
    }
}
