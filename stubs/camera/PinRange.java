// Stand-in for an obfuscated CameraX camera-camera2 internal class (Camera2CameraImpl as its reopen task sees it) (not served); holds what its callers give it.
package camera;

public class PinRange {
    public StateHolder stateHolder;
    public boolean ready;

    public PinRange(StateHolder stateHolder) {
        this.stateHolder = stateHolder;
    }

    public boolean isReady() {
        return ready;
    }

    public static class StateHolder {
        public camera.CameraState state;
        public final java.util.List<String> calls = new java.util.ArrayList<>();

        /**
         * Only records the call, unlike Camera2CameraImpl, which actually reopens or closes the
         * camera device.
         */
        public void reopen(boolean fromScheduled) {
            calls.add("reopen");
        }

        public void closeCamera(boolean fromScheduled) {
            calls.add("close");
        }
    }
}
