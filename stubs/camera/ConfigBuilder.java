// Stand-in for an obfuscated CameraX use case config builder (the served camera-core has other member names); holds the config and kind its owner gives it.
package camera;

public abstract class ConfigBuilder {

    public MutableConfig mutableConfig;
    public int kind;

    public abstract Object buildConfig();

    public interface MutableConfig {
        void insert(Object option, Object value);
    }
}
