// Stand-in for Yandex MapKit (not served here): the cluster tap callback type the project implements.
package com.yandex.mapkit.map;

public interface ClusterTapListener {
    boolean onClusterTap(Cluster cluster);
}
