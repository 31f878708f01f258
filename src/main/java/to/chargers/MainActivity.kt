/*
 * Engine setup runs in configureFlutterEngine after the superclass has done its own, and MapKit is
 * initialized before the plugin is added.
 */
package to.chargers

import app.bridge.FlutterMapPlugin
import app.bridge.NotificationChannelHandler
import app.channel.CallbackDispatcher
import com.yandex.mapkit.MapKitFactory
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

/** The app's start: adds the map plugin to the engine and registers the app's own channels. */
class MainActivity : FlutterActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // MapKit must be up before Dart asks for the first map view.
        MapKitFactory.initialize(this)
        flutterEngine.plugins.add(FlutterMapPlugin())

        val messenger = flutterEngine.dartExecutor.binaryMessenger
        // Charging and notification calls share one handler class, told apart by the 0 or 1 given
        // with the application context.
        MethodChannel(messenger, "to.chargers/charging")
            .setMethodCallHandler(NotificationChannelHandler(applicationContext, 0))
        MethodChannel(messenger, "to.chargers/notifications")
            .setMethodCallHandler(NotificationChannelHandler(applicationContext, 1))
        // Telephony calls go to a CallbackDispatcher of kind 17 that holds the activity itself,
        // not the application context.
        MethodChannel(messenger, "to.chargers/telephony")
            .setMethodCallHandler(CallbackDispatcher(17, this))
    }
}
