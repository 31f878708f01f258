// Stand-in for an obfuscated CameraX camera-camera2 internal class (FocusMeteringControl) (not served); holds what its callers give it and turns metering points into camera2 metering rectangles.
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
    /** The side of a metering rectangle, as a share of the surface's width and height. */
    public float pointSize = 0.1f;

    public FocusController(CameraControlImpl cameraControl, java.util.concurrent.ScheduledExecutorService scheduler) {
        this.cameraControl = cameraControl;
        this.scheduler = scheduler;
    }

    /**
     * Each point (an android.graphics.PointF, 0..1 across a surface of the given aspect ratio, centred in
     * the crop region) becomes a rectangle inside the crop region; points off the surface are skipped,
     * and at most maxRegions are kept.
     */
    public java.util.List<android.hardware.camera2.params.MeteringRectangle> toMeteringRectangles(java.util.List<?> points, int maxRegions, android.util.Rational aspectRatio, android.graphics.Rect cropRegion, int mode) {
        java.util.List<android.hardware.camera2.params.MeteringRectangle> rectangles = new java.util.ArrayList<>();
        float width = cropRegion.width();
        float height = cropRegion.height();
        if (aspectRatio.floatValue() > width / height) {
            height = width / aspectRatio.floatValue();
        } else {
            width = height * aspectRatio.floatValue();
        }
        float left = cropRegion.exactCenterX() - width / 2;
        float top = cropRegion.exactCenterY() - height / 2;
        for (Object item : points) {
            android.graphics.PointF point = (android.graphics.PointF) item;
            if (rectangles.size() >= maxRegions) {
                break;
            }
            if (point.x < 0 || point.x > 1 || point.y < 0 || point.y > 1) {
                continue;
            }
            float halfWidth = width * pointSize / 2;
            float halfHeight = height * pointSize / 2;
            float x = left + point.x * width;
            float y = top + point.y * height;
            android.graphics.Rect rect = new android.graphics.Rect(
                    Math.round(Math.max(cropRegion.left, x - halfWidth)), Math.round(Math.max(cropRegion.top, y - halfHeight)),
                    Math.round(Math.min(cropRegion.right, x + halfWidth)), Math.round(Math.min(cropRegion.bottom, y + halfHeight)));
            rectangles.add(new android.hardware.camera2.params.MeteringRectangle(rect, android.hardware.camera2.params.MeteringRectangle.METERING_WEIGHT_MAX));
        }
        return rectangles;
    }
}
