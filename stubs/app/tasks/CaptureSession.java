// Stand-in for an obfuscated CameraX internal class (SessionConfig) (not served); holds what its callers give it.
package app.tasks;

public class CaptureSession {
}
