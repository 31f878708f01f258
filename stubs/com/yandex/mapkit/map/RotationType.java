// Stand-in for Yandex MapKit (not served here): whether an icon turns with the placemark's direction.
package com.yandex.mapkit.map;

public enum RotationType { NO_ROTATION, ROTATE }
