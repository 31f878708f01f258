// Stand-in for Yandex MapKit (not served here): an offline map region as read from regions.tsv.
package com.yandex.mapkit.offline_cache;

import com.yandex.mapkit.LocalizedValue;
import com.yandex.mapkit.geometry.Point;

import java.util.Date;

public class Region {
    private final int id;
    private final String name;
    private final String country;
    private final Point center;
    private final LocalizedValue size;
    private final Date releaseTime;
    private final Integer parentId;

    public Region(int id, String name, String country, Point center, LocalizedValue size, Date releaseTime, Integer parentId) {
        this.id = id;
        this.name = name;
        this.country = country;
        this.center = center;
        this.size = size;
        this.releaseTime = releaseTime;
        this.parentId = parentId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public Point getCenter() {
        return center;
    }

    public LocalizedValue getSize() {
        return size;
    }

    public Date getReleaseTime() {
        return releaseTime;
    }

    public Integer getParentId() {
        return parentId;
    }
}
