// Stand-in for an obfuscated CameraX ImageOutputConfig (the served camera-core has other member names); called members only.
package camerainternal;

public interface ImageOutputConfig {

    String TARGET_ROTATION = "camerax.core.imageOutput.targetRotation";
    String APP_TARGET_ROTATION = "camerax.core.imageOutput.appTargetRotation";
    String TARGET_RESOLUTION = "camerax.core.imageOutput.targetResolution";

    int targetRotation(int valueIfMissing);

    Object retrieve(Object option, Object valueIfMissing);
}
