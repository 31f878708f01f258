// Stand-in for an obfuscated CameraX internal class (DualSurfaceProcessor) (not served); holds what its callers give it.
package effects;

public class EffectProcessor {
    public boolean released;
    public processing.ProcessorNode.Delegate delegate;

    public EffectProcessor(processing.ProcessorNode.Delegate delegate) {
        this.delegate = delegate;
    }
}
