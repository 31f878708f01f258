/*
 * Its behaviour depends on kind. Kind 0 reports a sticky tap on an address, location or service
 * model to the host's eventHandler and returns Unit. Kind 1 and any other kind return whether a
 * suggestion or service point lies in the visible area of the host's map.
 */
package app.bridge

import app.charging.MapGeometry
import app.map.model.AddressPoint
import app.map.model.PoiService
import app.map.model.SmallAddress
import app.map.model.SuggestionMarkerData

internal class StickyModelMapper(
    private val host: YandexMapView,
    private val kind: Int
) : (Any) -> Any {
    override fun invoke(model: Any): Any {
        return when (kind) {
            0 -> {
                // A model of any other type sends nothing but still yields Unit. Each event
                // carries only the id and its type string, and nothing is sent when the host has
                // no eventHandler.
                when (model) {
                    is AddressPoint -> {
                        val data = mapOf("id" to model.entityId, "type" to "hub_sticky")
                        host.eventHandler?.invoke(data, "hub_sticky")
                    }

                    is SmallAddress -> {
                        val data = mapOf("id" to model.id, "type" to "location_sticky")
                        host.eventHandler?.invoke(data, "location_sticky")
                    }

                    is PoiService -> {
                        val data = mapOf("id" to model.poiId, "type" to "service_sticky")
                        host.eventHandler?.invoke(data, "service_sticky")
                    }
                }
                Unit
            }
            1 -> {
                // A mismatched model throws ClassCastException here, and the same applies to the
                // PoiService cast below.
                val suggestion = model as SuggestionMarkerData
                val map = host.mapView.map
                MapGeometry.isPointVisible(map, suggestion.getPoint())
            }
            else -> {
                val service = model as PoiService
                val map = host.mapView.map
                MapGeometry.isPointVisible(map, service.getPoint())
            }
        }
    }
}
