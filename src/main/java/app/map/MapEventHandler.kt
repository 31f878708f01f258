/*
 * Serves as a one-argument callback whose behaviour is picked by kind: kind 0 resolves a map
 * request through MapService, kinds 1 and 2 pass a bridge message or an error to the bound
 * receiver, and the rest turn visible-location counts, map clicks, promo car taps and hotel taps
 * into maps. Those maps go to the bridge's event sink or to a map view's handler. The receiver is
 * the object bound when the reference was made, so its type has to fit the kind or the cast throws
 * ClassCastException. Only kind 0 returns something other than Unit.
 */
package app.map

import app.bridge.GeoPoint
import app.bridge.YandexMapBridge
import app.bridge.YandexMapView
import app.map.model.PromoCar
import app.map.model.Hotel

import handlers.MapRequestHandler

import kotlin.jvm.internal.FunctionReferenceImpl

import locator.ServiceLocator

import messaging.BridgeMessage

import requests.MapRequest

import services.MapResult
import services.MapService

import tasks.ErrorReceiver

// One class serves several bound function references; kind selects which one this instance is.
class MapEventHandler(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
    val kind: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function1<Any?, Any?> {
    /**
     * The type p1 must have depends on kind; a mismatched argument fails at its cast.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // Kind 0 ignores the receiver and looks up MapService from ServiceLocator on every
                // call.
                val request = p1 as MapRequest?
                val mapService = ServiceLocator.getInstance().get(MapService::class.java)
                // A null request falls back to MapResult.DEFAULT instead of failing, so resolve
                // runs in both cases.
                return if (request == null) {
                    mapService.resolve(MapResult.DEFAULT)
                } else mapService.resolve(request)
            }
            1 -> {
                (this.receiver as MapRequestHandler).handle(p1 as BridgeMessage)
                return Unit
            }
            2 -> {
                (this.receiver as ErrorReceiver).onError(p1 as Throwable)
                return Unit
            }
            3 -> {
                val bridge = this.receiver as YandexMapBridge
                // The count may arrive as any Number and is narrowed with toInt, so a Long 7
                // becomes 7.
                val cnt = (p1 as Number).toInt()
                val payload = mapOf(
                    Pair("event","change_location_counts_in_view"),
                    Pair("provider","yandex"),
                    Pair("data", mapOf(Pair("count",cnt)))
                )
                // When eventSink returns null the event is dropped without notice.
                bridge.eventSink()?.success(payload)
                return Unit
            }
            4 -> {
                val bridge = this.receiver as YandexMapBridge
                val point = p1 as GeoPoint
                val payload = mapOf(
                    Pair("event","map_click"),
                    Pair("provider","yandex"),
                    Pair("data", point.toMap())
                )
                bridge.eventSink()?.success(payload)
                return Unit
            }
            5 -> {
                val bridge = this.receiver as YandexMapBridge
                val c = p1 as PromoCar
                // Position is nested under coordinates, with coords as a two-element list; a car
                // at latitude 55.7 and longitude 37.6 gives coords [55.7, 37.6], next to course
                // and speed.
                val payload = mapOf(
                    Pair("event","marker_click"),
                    Pair("provider","yandex"),
                    Pair("type","promo_car"),
                    Pair("data", mapOf(
                        Pair("id",c.promoId),
                        Pair("name",c.name),
                        Pair("hex",c.hex),
                        Pair("image_url",c.imageUrl),
                        Pair("coordinates", mapOf(
                            Pair("coords", listOf(c.latitude, c.longitude)),
                            Pair("course", c.course),
                            Pair("speed", c.speed)
                        )),
                        Pair("image_remove_white_bg", c.removeWhiteBackground),
                        Pair("sizes",c.sizes)
                    ))
                )
                bridge.eventSink()?.success(payload)
                return Unit
            }
            else -> {

                // Every kind outside 0 to 5 is handled as a hotel tap, and here the receiver is a
                // YandexMapView rather than the bridge.
                var h = p1 as Hotel
                val mapView = this.receiver as YandexMapView
                // If the view has no eventHandler set, the tap is ignored.
                val cb = mapView.eventHandler ?: return Unit
                val data = mapOf(
                    Pair("id",h.id),
                    Pair("latitude",h.latitude),
                    Pair("longitude",h.longitude),
                    Pair("name",h.name),
                    Pair("address",h.address),
                    Pair("country_code",h.countryCode),
                    Pair("hotel_id",h.hotelId),
                    Pair("hotel_url",h.hotelUrl),
                    Pair("images",h.images),
                    Pair("min_price",h.minPrice),
                    Pair("is_bookable",h.isBookable))
                // Unlike the other branches, hotel data goes straight to the view's handler, with
                // the type given as a separate "hotel" argument instead of inside the map.
                cb.invoke(data, "hotel")
                return Unit
            }
        }
    }
}
