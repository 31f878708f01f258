// Stand-in for an obfuscated CameraX camera-camera2 internal class (FocusMeteringControl) (not served); holds what its callers give it.
package camera2;

public class FocusController {
    public boolean active;
    public CameraControlImpl cameraControl;
    public android.util.Rational aspectRatio;
    public Object resultListener;
    public futures.Completer pendingCompleter;
    public java.util.concurrent.ScheduledFuture<?> autoCancelFuture;
    public java.util.concurrent.ScheduledFuture<?> timeoutFuture;
    public android.hardware.camera2.params.MeteringRectangle[] afRectangles;
    public android.hardware.camera2.params.MeteringRectangle[] aeRectangles;
    public android.hardware.camera2.params.MeteringRectangle[] awbRectangles;
    public boolean focusing;
    public boolean focusCompleted;
    public int templateType;
    public int focusState;
    public long focusSequence;
    public java.util.concurrent.ScheduledExecutorService scheduler;
    public java.util.List<android.hardware.camera2.params.MeteringRectangle> regions = new java.util.ArrayList<>();

    public FocusController(CameraControlImpl cameraControl, java.util.concurrent.ScheduledExecutorService scheduler) {
        this.cameraControl = cameraControl;
        this.scheduler = scheduler;
    }

    public java.util.List<android.hardware.camera2.params.MeteringRectangle> toMeteringRectangles(java.util.List<?> points, int maxRegions, android.util.Rational aspectRatio, android.graphics.Rect cropRegion, int mode) {
        return regions;
    }
}
