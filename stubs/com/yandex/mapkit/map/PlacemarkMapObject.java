// Stand-in for Yandex MapKit (not served here): a placemark. Keeps its point, icon (the ImageProvider it was
// given) and icon style, direction and opacity. Its tap area is the icon bitmap as anchored and scaled, or a
// 24 px radius around the point while the icon has no bitmap.
package com.yandex.mapkit.map;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.yandex.mapkit.ScreenPoint;
import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.image.ImageProvider;

public class PlacemarkMapObject extends MapObject {
    private static final float HIT_RADIUS_PX = 24f;

    private Point geometry = new Point();
    private ImageProvider icon;
    private IconStyle iconStyle = new IconStyle();
    private float direction;
    private float opacity = 1f;

    PlacemarkMapObject(Map map, BaseMapObjectCollection parent) {
        super(map, parent);
    }

    public Point getGeometry() {
        return geometry;
    }

    public void setGeometry(Point geometry) {
        this.geometry = geometry;
    }

    public void setIcon(ImageProvider image) {
        setIcon(image, new IconStyle());
    }

    public void setIcon(ImageProvider image, IconStyle style) {
        icon = image;
        iconStyle = style;
    }

    public ImageProvider getIcon() {
        return icon;
    }

    public IconStyle getIconStyle() {
        return iconStyle;
    }

    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    @Override
    boolean hits(ScreenPoint point) {
        ScreenPoint at = map.window.worldToScreen(geometry);
        Bitmap image = icon == null ? null : icon.getImage();
        if (image == null) return Math.hypot(point.getX() - at.getX(), point.getY() - at.getY()) <= HIT_RADIUS_PX;
        float scale = iconStyle.getScale() == null ? 1f : iconStyle.getScale();
        PointF anchor = iconStyle.getAnchor() == null ? new PointF(0.5f, 0.5f) : iconStyle.getAnchor();
        float width = image.getWidth() * scale;
        float height = image.getHeight() * scale;
        float left = at.getX() - anchor.x * width;
        float top = at.getY() - anchor.y * height;
        // The whole scaled bitmap counts as tappable here; IconStyle's tappableArea is never read,
        // whereas MapKit limits taps to that rect of the icon and treats the whole icon as
        // tappable only when it is null.
        return point.getX() >= left && point.getX() <= left + width && point.getY() >= top && point.getY() <= top + height;
    }

    @Override
    Point position() {
        return geometry;
    }

    @Override
    String line() {
        return "PlacemarkMapObject at " + geometry + " icon=" + (icon == null ? "none" : icon)
                + " direction=" + direction + (opacity == 1f ? "" : " opacity=" + opacity) + state();
    }
}
