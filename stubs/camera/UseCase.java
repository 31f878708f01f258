// Stand-in for an obfuscated CameraX UseCase (the served camera-core has other member names); holds the configs its owner gives it; called members only.
package camera;

public abstract class UseCase {

    public Object currentConfig;
    public Object useCaseConfig;
    public Object extendedConfig;
    public Object cameraConfig;

    public abstract Object createBuilder(Object config);

    public abstract BoundCamera boundCamera();

    public abstract Object mergeConfigs(Object cameraInfo, Object extendedConfig, Object cameraConfig);

    public abstract void notifyUpdated();

    public interface BoundCamera {
        Object info();
    }
}
