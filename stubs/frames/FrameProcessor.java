// Stand-in for an unidentified obfuscated library class (frame processing step) (not served); holds what its callers give it.
package frames;

public interface FrameProcessor {
    void process();
}
