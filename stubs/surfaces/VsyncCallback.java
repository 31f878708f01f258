// Stand-in for an obfuscated Flutter engine VsyncWaiter callback (not served); holds what its callers give it.
package surfaces;

public class VsyncCallback implements android.view.Choreographer.VsyncCallback {
    public android.view.Choreographer choreographer;
    public int frames;

    public VsyncCallback(android.view.Choreographer choreographer) {
        this.choreographer = choreographer;
    }

    @Override
    public void onVsync(android.view.Choreographer.FrameData data) {
        frames++;
    }
}
