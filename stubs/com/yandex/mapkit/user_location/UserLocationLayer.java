// Stand-in for Yandex MapKit (not served here): the user location layer of one map, its objects in their own
// collection under Map.getLayerObjects(). There is no location source: a host calls setLocation. The first
// location makes the UserLocationView (onObjectAdded); later ones move it (onObjectUpdated).
package com.yandex.mapkit.user_location;

import com.yandex.mapkit.geometry.Circle;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.layers.ObjectEvent;
import com.yandex.mapkit.map.MapObjectCollection;
import com.yandex.mapkit.map.MapWindow;

public class UserLocationLayer {
    /** The stand-in has no accuracy reading; the circle shows this radius. */
    private static final float ACCURACY_M = 20f;

    private final MapObjectCollection objects;
    private UserLocationObjectListener objectListener;
    private UserLocationView view;

    public UserLocationLayer(MapWindow mapWindow) {
        objects = mapWindow.getMap().getLayerObjects().addCollection();
        objects.setVisible(false);
    }

    public boolean isVisible() {
        return objects.isVisible();
    }

    public void setVisible(boolean visible) {
        objects.setVisible(visible);
    }

    public void setObjectListener(UserLocationObjectListener listener) {
        objectListener = listener;
    }

    /** Stand-in: the device reports the user at this point. */
    public void setLocation(Point location) {
        Circle accuracy = new Circle(location, ACCURACY_M);
        if (view == null) {
            view = new UserLocationView(objects.addPlacemark(location), objects.addPlacemark(location), objects.addCircle(accuracy));
            if (objectListener != null) objectListener.onObjectAdded(view);
            return;
        }
        view.getPin().setGeometry(location);
        view.getArrow().setGeometry(location);
        view.getAccuracyCircle().setGeometry(accuracy);
        if (objectListener != null) objectListener.onObjectUpdated(view, new ObjectEvent());
    }
}
