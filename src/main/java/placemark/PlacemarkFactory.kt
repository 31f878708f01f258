package placemark

/** Station and hub pin factory, under the name YandexMapView builds it by. */
typealias PlacemarkFactory = app.overlay.MarkerIconFactory
