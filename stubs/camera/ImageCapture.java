// Stand-in for an obfuscated CameraX ImageCapture use case (the served camera-core has other member names); only its type is checked.
package camera;

public abstract class ImageCapture extends UseCase {
}
