// Stand-in for an obfuscated CameraX internal class (CaptureConfig.Builder) (not served); holds what its callers give it.
package core;

public class CaptureConfigBuilder {
    public int templateType;
    public boolean useRepeatingSurface;
    public final java.util.List<Object> implementationOptions = new java.util.ArrayList<>();
    public final java.util.List<Object> cameraCaptureCallbacks = new java.util.ArrayList<>();

    public void addImplementationOptions(Object options) {
        implementationOptions.add(options);
    }

    public void addCameraCaptureCallback(Object callback) {
        cameraCaptureCallbacks.add(callback);
    }

    /**
     * Returns this builder, while CameraX's CaptureConfig.Builder.build returns a new
     * CaptureConfig.
     */
    public CaptureConfigBuilder build() {
        return this;
    }
}
