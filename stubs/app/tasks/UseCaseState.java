// Stand-in for an obfuscated CameraX camera-camera2 internal class (UseCaseAttachState.UseCaseAttachInfo) (not served); holds what its callers give it.
package app.tasks;

public class UseCaseState {
    public boolean active;
    public boolean attached;
}
