// Stand-in for Yandex MapKit (not served here): a number with its human-readable text.
package com.yandex.mapkit;

public class LocalizedValue {
    private final double value;
    private final String text;

    public LocalizedValue(double value, String text) {
        this.value = value;
        this.text = text;
    }

    public double getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
