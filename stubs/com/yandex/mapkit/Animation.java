// Stand-in for Yandex MapKit (not served here): an animation kind and duration in seconds.
// Nothing is drawn, so moves apply at once whatever the animation says.
package com.yandex.mapkit;

public class Animation {
    public enum Type { SMOOTH, LINEAR }

    private final Type type;
    private final float duration;

    public Animation(Type type, float duration) {
        this.type = type;
        this.duration = duration;
    }

    public Type getType() {
        return type;
    }

    public float getDuration() {
        return duration;
    }
}
