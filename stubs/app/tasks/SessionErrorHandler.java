// Stand-in for an obfuscated CameraX internal class (SessionConfig.ErrorListener) (not served); holds what its callers give it.
package app.tasks;

public interface SessionErrorHandler {
    void onError(CaptureSession session, SessionErrorCode error);
}
