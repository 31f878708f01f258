// Stand-in for an obfuscated CameraX feature-group use case type (the served camera-core has other member names); the values its caller names.
package capture;

public enum CaptureMode {
    PREVIEW,
    IMAGE_CAPTURE,
    VIDEO_CAPTURE,
    STREAM_SHARING,
    UNDEFINED
}
