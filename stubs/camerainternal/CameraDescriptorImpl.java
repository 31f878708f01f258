// Stand-in for an obfuscated CameraX camera info (the served camera-core has other member names); called members only.
package camerainternal;

public interface CameraDescriptorImpl {

    int sensorRotationDegrees();
}
