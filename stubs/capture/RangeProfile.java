// Stand-in for an obfuscated CameraX DynamicRange (the served camera-camera2 has other member names); passed through as it is.
package capture;

public class RangeProfile {
}
