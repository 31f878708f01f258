// Stand-in for Yandex MapKit (not served here): what changed on a layer object; the stand-in reports nothing more.
package com.yandex.mapkit.layers;

public class ObjectEvent {
}
