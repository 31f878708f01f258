// Stand-in for an obfuscated CameraX internal class (DefaultSurfaceProcessor) (not served); holds what its callers give it.
package processing;

public class ProcessorNode {
    public boolean released;
    public Delegate delegate;

    public ProcessorNode(Delegate delegate) {
        this.delegate = delegate;
    }

    public interface Delegate {
        void process(core.ProcessorInput input);
    }
}
