// Stand-in for an obfuscated CameraX internal class (node output binding) (not served); holds what its callers give it.
package outputs;

public interface OutputBinder {
    void bind(processing.OutputConfig config, java.util.Map.Entry<?, ?> entry);
}
