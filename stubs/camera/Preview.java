// Stand-in for an obfuscated CameraX Preview use case (the served camera-core has other member names); only its type is checked.
package camera;

public abstract class Preview extends UseCase {
}
