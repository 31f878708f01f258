// Stand-in for an obfuscated CameraX internal class (AbstractCameraPresenceSource observer wrapper) (not served); holds what its callers give it.
package app.tasks;

public class CameraController {
    public Observer controller;

    public CameraController(Observer controller) {
        this.controller = controller;
    }

    public interface Observer {
        void onError(core.CameraError error);

        void onResults(java.util.List<?> results);
    }
}
