// Stand-in for an unidentified obfuscated library class (something that can be stopped; also a CameraX node) (not served); holds what its callers give it.
package markers;

public interface StopMarker {
    void stop();
}
