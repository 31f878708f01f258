// Stand-in for an obfuscated CameraX camera-camera2 internal class (FocusMeteringControl timeout runnables) (not served); holds what its callers give it.
package camera2;

public class FocusTimeoutTask implements Runnable {
    public final FocusController controller;
    public final long sequence;
    public final int kind;

    public FocusTimeoutTask(FocusController controller, long sequence, int kind) {
        this.controller = controller;
        this.sequence = sequence;
        this.kind = kind;
    }

    /**
     * Does nothing here; in CameraX these tasks end the focus action.
     */
    @Override
    public void run() {
    }
}
