/*
 * Creates a Yandex map platform view for each Flutter view id, each with its own event channel,
 * and keeps per-id maps of channels, sinks and YandexMapBridge controllers. create registers the
 * channel, builds the controller and the view, and wires the view's callbacks into the controller
 * before recording it. disposeView undoes this for one id. Events reach Flutter only while the
 * Dart side is listening on that id's channel.
 */
package app.bridge

import android.content.Context
import app.charging.MapOptionsParser
import app.map.CaptureCallback
import app.map.MapEventHandler
import app.bridge.MapEventHandler as BridgeEventHandler
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class MapViewFactory(
    val channel: MethodChannel,
    val messenger: BinaryMessenger
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {


    val controllers = mutableMapOf<Int, YandexMapBridge>()

    val eventChannels = mutableMapOf<Int, EventChannel>()
    val eventSinks = mutableMapOf<Int, EventChannel.EventSink>()
    /**
     * The view is disposed before the entries are dropped, because the controller is needed to
     * reach it; an unknown id makes every step a no-op.
     */
    fun disposeView(id: Int) {
        controllers[id]?.yandexMapView?.dispose()


        eventChannels.remove(id)?.setStreamHandler(null)
        eventSinks.remove(id)
        controllers.remove(id)
    }

    /**
     * Null for ids never created or already disposed.
     */
    fun getController(id: Int) = controllers[id]

    override fun create(context: Context, id: Int, args: Any?): PlatformView {
        val eventChannel = EventChannel(messenger, "flutter_map_plugin/events$id")
        eventChannel.setStreamHandler(object : EventChannel.StreamHandler {
            // The sink is stored on listen and removed on cancel, so events sent before the first
            // listen or after a cancel are dropped.
            override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
                eventSinks[id] = events
            }

            override fun onCancel(arguments: Any?) {
                eventSinks.remove(id)
            }
        })
        eventChannels[id] = eventChannel

        // Creation params must be a map; null params fail this cast.
        val args = args as Map<String, Any>

        // Looks up the sink of this view each time an event is sent
        val eventSink = { eventSinks[id] }

        val controller = YandexMapBridge(channel, eventSink)

        val cfg = MapOptionsParser.parseMapOptions(args)
        controller.yandexMapView = YandexMapView(context,cfg)

        // The app.map handlers take the controller, the bridge class and a method name with its
        // descriptor; this package's own handler is imported as BridgeEventHandler.
        controller.yandexMapView.countListener = MapEventHandler(1, controller, YandexMapBridge::class.java, "onChangeLocationCountsInView", "onChangeLocationCountsInView(I)V", 0, 3)
        controller.yandexMapView.clusterListener = BridgeEventHandler(0, controller)
        controller.yandexMapView.eventHandler = BridgeEventHandler(1, controller)
        controller.yandexMapView.mapMoveReporter = MapMoveReporter(controller)
        controller.yandexMapView.mapEvents = MapEventHandler(1, controller, YandexMapBridge::class.java, "onMapTap", "onMapTap(Lapp/bridge/GeoPoint;)V", 0, 4)

        controller.yandexMapView.radiusCircle.onCircleChange = BridgeEventHandler(2, controller)
        val promoCarTap = MapEventHandler(1, controller, YandexMapBridge::class.java, "onPromoCarTap", "onPromoCarTap(Lapp/map/model/PromoCar;)V", 0, 5)
        controller.yandexMapView.markerLayer.onMarkerTap = { promoCarTap(it) }
        controller.yandexMapView.premiumPins.onPinTapped = CaptureCallback(7, controller)
        controller.yandexMapView.onCall = MapEventCallback(1, controller)
        controller.yandexMapView.mapEventCallback = MapEventCallback(0, controller)


        controllers[id] = controller
        return  controller.yandexMapView
    }
}
