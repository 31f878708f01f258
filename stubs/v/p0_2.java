// Stand-in for an obfuscated CameraX camera-camera2 internal class (TorchControl: a = camera control, d = has flash unit, f = active, h = pending completer, i = target torch state) (not served); holds what its callers give it.
package v;

public class p0_2 {
    public Control a;
    public boolean d;
    public boolean f;
    public Z.h_2 h;
    public boolean i;
    public int state;

    public p0_2(Control a, boolean hasFlashUnit) {
        this.a = a;
        this.d = hasFlashUnit;
    }

    public void a(int state) {
        this.state = state;
    }

    public interface Control {
        void n(int torchState);
    }
}
