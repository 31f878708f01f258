// Stand-in for an obfuscated CameraX camera info (the served camera-core has other member names); holds the rotation its owner gives it.
package camerainfo;

public class SensorDetails {

    public Rotation rotation;

    public interface Rotation {
        int degrees();
    }
}
