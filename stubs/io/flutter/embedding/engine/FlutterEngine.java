// Stand-in for the Flutter embedding (not served by any registry here): ties the Dart side
// (DartExecutor), the plugin registry and the platform views together; runs no Dart code.
package io.flutter.embedding.engine;

import android.content.Context;
import android.util.Log;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewsController;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewsController platformViewsController;
    private final Plugins plugins;

    /**
     * Registers no generated plugins, unlike Flutter's engine, which by default adds those listed
     * in GeneratedPluginRegistrant; plugins come only through getPlugins().add.
     */
    public FlutterEngine(Context context) {
        platformViewsController = new PlatformViewsController(context);
        plugins = new Plugins(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(),
                dartExecutor, platformViewsController.getRegistry()));
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    /** Detaches every plugin, then disposes the platform views left, as Flutter's engine does. */
    public void destroy() {
        plugins.removeAll();
        platformViewsController.disposeAllViews();
    }

    private static final class Plugins implements PluginRegistry {
        private final FlutterPlugin.FlutterPluginBinding binding;
        private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> added = new LinkedHashMap<>();

        Plugins(FlutterPlugin.FlutterPluginBinding binding) {
            this.binding = binding;
        }

        @Override
        public void add(FlutterPlugin plugin) {
            if (has(plugin.getClass())) {
                Log.w("FlutterEngine", "Plugin " + plugin.getClass().getName() + " is already added");
                return;
            }
            added.put(plugin.getClass(), plugin);
            // Only onAttachedToEngine is called; Flutter's registry also attaches ActivityAware
            // plugins to an activity already attached, which this stub has no notion of.
            plugin.onAttachedToEngine(binding);
        }

        @Override
        public boolean has(Class<? extends FlutterPlugin> pluginClass) {
            return added.containsKey(pluginClass);
        }

        @Override
        public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
            return added.get(pluginClass);
        }

        @Override
        public void remove(Class<? extends FlutterPlugin> pluginClass) {
            FlutterPlugin plugin = added.remove(pluginClass);
            if (plugin != null) {
                plugin.onDetachedFromEngine(binding);
            }
        }

        @Override
        public void removeAll() {
            for (Class<? extends FlutterPlugin> pluginClass : new ArrayList<>(added.keySet())) {
                remove(pluginClass);
            }
        }
    }
}
