// Stand-in for an obfuscated CameraX internal class (node output config) (not served); holds what its callers give it.
package processing;

public class OutputConfig {
}
