// Stand-in for an obfuscated CameraX ZoomState (the served camera-core has other member names); called members only.
package camera;

public interface ZoomState {

    float zoomRatio();
}
