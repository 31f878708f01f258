// Stand-in for an obfuscated CameraX internal class (SessionConfig.SessionError) (not served); holds what its callers give it.
package app.tasks;

public enum SessionErrorCode {
    SESSION_ERROR_SURFACE_NEEDS_RESET, SESSION_ERROR_UNKNOWN
}
