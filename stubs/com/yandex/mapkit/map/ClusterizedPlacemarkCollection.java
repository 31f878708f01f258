// Stand-in for Yandex MapKit (not served here): placemarks grouped into clusters. clusterPlacemarks groups
// greedily in screen space at the current camera: each visible placemark joins the first group whose first
// placemark lies within the radius (px), else starts a group; groups of two or more become clusters and go
// to the ClusterListener. At zoom >= minZoom every placemark stays single. It regroups on each
// clusterPlacemarks call and whenever the camera zoom changes after one. Clustered placemarks are not drawn;
// their cluster's appearance is.
package com.yandex.mapkit.map;

import com.yandex.mapkit.ScreenPoint;
import com.yandex.mapkit.geometry.Point;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClusterizedPlacemarkCollection extends BaseMapObjectCollection {
    /**
     * Held strongly here; MapKit does not retain the cluster listener.
     */
    private final ClusterListener clusterListener;
    private final List<Cluster> clusters = new ArrayList<>();
    private boolean clustered;
    private double clusterRadius;
    private int minZoom;

    ClusterizedPlacemarkCollection(Map map, BaseMapObjectCollection parent, ClusterListener clusterListener) {
        super(map, parent);
        this.clusterListener = clusterListener;
    }

    public PlacemarkMapObject addPlacemark(Point point) {
        PlacemarkMapObject placemark = new PlacemarkMapObject(map, this);
        placemark.setGeometry(point);
        return add(placemark);
    }

    public void clusterPlacemarks(double clusterRadius, int minZoom) {
        this.clustered = true;
        this.clusterRadius = clusterRadius;
        this.minZoom = minZoom;
        regroup();
    }

    @Override
    public void clear() {
        super.clear();
        dropClusters();
    }

    @Override
    void invalidate() {
        super.invalidate();
        dropClusters();
    }

    @Override
    void onZoomChanged() {
        if (clustered) regroup();
    }

    private void regroup() {
        dropClusters();
        if (map.getCameraPosition().getZoom() >= minZoom) return;
        List<List<PlacemarkMapObject>> groups = new ArrayList<>();
        List<ScreenPoint> seeds = new ArrayList<>();
        for (MapObject child : children) {
            if (!child.isVisible()) continue;
            PlacemarkMapObject placemark = (PlacemarkMapObject) child;
            ScreenPoint at = map.window.worldToScreen(placemark.getGeometry());
            int group = 0;
            while (group < seeds.size() && Math.hypot(at.getX() - seeds.get(group).getX(), at.getY() - seeds.get(group).getY()) > clusterRadius) {
                group++;
            }
            if (group == seeds.size()) {
                seeds.add(at);
                groups.add(new ArrayList<>());
            }
            groups.get(group).add(placemark);
        }
        for (List<PlacemarkMapObject> group : groups) {
            if (group.size() > 1) clusters.add(new Cluster(this, group));
        }
        for (Cluster cluster : new ArrayList<>(clusters)) clusterListener.onClusterAdded(cluster);
    }

    private void dropClusters() {
        for (Cluster cluster : clusters) cluster.getAppearance().invalidate();
        clusters.clear();
    }

    private Set<MapObject> clusteredPlacemarks() {
        Set<MapObject> members = new HashSet<>();
        for (Cluster cluster : clusters) members.addAll(cluster.getPlacemarks());
        return members;
    }

    @Override
    void collectDrawn(List<MapObject> out) {
        if (!isVisible()) return;
        Set<MapObject> members = clusteredPlacemarks();
        for (MapObject child : children) {
            if (!members.contains(child)) child.collectDrawn(out);
        }
        for (Cluster cluster : clusters) cluster.getAppearance().collectDrawn(out);
    }

    @Override
    void describe(List<String> out, String indent) {
        out.add(indent + line());
        Set<MapObject> members = clusteredPlacemarks();
        for (Cluster cluster : clusters) {
            out.add(indent + "  Cluster of " + cluster.getSize() + ": " + cluster.getAppearance().line());
            for (PlacemarkMapObject placemark : cluster.getPlacemarks()) placemark.describe(out, indent + "    ");
        }
        for (MapObject child : children) {
            if (!members.contains(child)) child.describe(out, indent + "  ");
        }
    }

    @Override
    String line() {
        return "ClusterizedPlacemarkCollection of " + children.size() + " in " + clusters.size() + " clusters" + state();
    }
}
