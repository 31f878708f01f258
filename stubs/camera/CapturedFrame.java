// Stand-in for an obfuscated CameraX ImageProxy, as the return-image job sees it (the served camera-core has other member names); called members only.
package camera;

public interface CapturedFrame {

    void close();
}
