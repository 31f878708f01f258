// Stand-in for an obfuscated CameraX internal class (processor request) (not served); holds what its callers give it.
package core;

public class ProcessorInput {
}
