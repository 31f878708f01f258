// Stand-in for an obfuscated CameraX StreamSharing use case (the served camera-core has other member names); only its type is checked.
package streaming;

public abstract class StreamSharing extends camera.UseCase {
}
