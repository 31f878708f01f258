// Stand-in for an unidentified library class (label snapshot cache) (not served); holds what its callers give it.
package labels;

public class LabelState {
    public String label;
    public Renderer renderer;

    public LabelState(Renderer renderer) {
        this.renderer = renderer;
    }

    public static class Renderer {
        public CacheOwner cacheOwner;
        public boolean dirty;
        public Runnable onRefresh;

        public Renderer(CacheOwner cacheOwner) {
            this.cacheOwner = cacheOwner;
        }

        public void refresh() {
            if (onRefresh != null) onRefresh.run();
        }
    }

    public static class CacheOwner {
        public Snapshots snapshots = new Snapshots();
    }

    public static class Snapshots {
        public java.util.Map<Object, android.graphics.Bitmap> byPosition = new java.util.HashMap<>();
    }
}
