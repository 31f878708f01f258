// Stand-in for the Flutter embedding (not served by any registry here): where plugins register
// their platform view factories by view type.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {

    /** Returns false, keeping the first factory, when the view type is already registered. */
    boolean registerViewFactory(String viewType, PlatformViewFactory factory);
}
