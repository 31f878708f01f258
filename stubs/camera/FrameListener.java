// Stand-in for an obfuscated CameraX ImageAnalysis.Analyzer (the served camera-core has other member names); called members only.
package camera;

public interface FrameListener {

    void onImageAvailable(ImageFrame frame);
}
