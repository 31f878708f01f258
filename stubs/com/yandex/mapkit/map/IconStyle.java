// Stand-in for Yandex MapKit (not served here): how a placemark's icon is placed; unset fields are null.
// The stand-in reads anchor and scale to size a placemark's tap area.
package com.yandex.mapkit.map;

import android.graphics.PointF;
import android.graphics.Rect;

public class IconStyle {
    private PointF anchor;
    private RotationType rotationType;
    private Float zIndex;
    private Boolean flat;
    private Boolean visible;
    private Float scale;
    private Rect tappableArea;

    public IconStyle() {
    }

    public IconStyle(PointF anchor, RotationType rotationType, Float zIndex, Boolean flat, Boolean visible, Float scale, Rect tappableArea) {
        this.anchor = anchor;
        this.rotationType = rotationType;
        this.zIndex = zIndex;
        this.flat = flat;
        this.visible = visible;
        this.scale = scale;
        this.tappableArea = tappableArea;
    }

    public PointF getAnchor() {
        return anchor;
    }

    public IconStyle setAnchor(PointF anchor) {
        this.anchor = anchor;
        return this;
    }

    public RotationType getRotationType() {
        return rotationType;
    }

    public IconStyle setRotationType(RotationType rotationType) {
        this.rotationType = rotationType;
        return this;
    }

    public Float getZIndex() {
        return zIndex;
    }

    public IconStyle setZIndex(Float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public Boolean getFlat() {
        return flat;
    }

    public IconStyle setFlat(Boolean flat) {
        this.flat = flat;
        return this;
    }

    public Boolean getVisible() {
        return visible;
    }

    public IconStyle setVisible(Boolean visible) {
        this.visible = visible;
        return this;
    }

    public Float getScale() {
        return scale;
    }

    public IconStyle setScale(Float scale) {
        this.scale = scale;
        return this;
    }

    public Rect getTappableArea() {
        return tappableArea;
    }

    public IconStyle setTappableArea(Rect tappableArea) {
        this.tappableArea = tappableArea;
        return this;
    }
}
