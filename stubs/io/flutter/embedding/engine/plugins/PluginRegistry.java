// Stand-in for the Flutter embedding (not served by any registry here): the engine's set of
// attached plugins, one per plugin class.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {

    /** Attaches the plugin; a second plugin of an already added class is ignored. */
    void add(FlutterPlugin plugin);

    boolean has(Class<? extends FlutterPlugin> pluginClass);

    FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass);

    /** Detaches and drops the plugin of that class, if one is added. */
    void remove(Class<? extends FlutterPlugin> pluginClass);

    void removeAll();
}
