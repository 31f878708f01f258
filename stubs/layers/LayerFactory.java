// Stand-in for an obfuscated library class used two ways: firebase-messaging SharedPreferencesQueue (store, preferences, key, separator) and a CameraX node binder (bindLayer) (not served); holds what its callers give it.
package layers;

public class LayerFactory {
    public Object store;
    public Object preferences;
    public Object key;
    public Object separator;
    public final java.util.List<Object> bound = new java.util.ArrayList<>();

    public LayerFactory(Object store, Object preferences, Object key, Object separator) {
        this.store = store;
        this.preferences = preferences;
        this.key = key;
        this.separator = separator;
    }

    public void bindLayer(capture.CaptureConfig input, capture.CaptureConfig output, markers.StopMarker inputNode, markers.StopMarker outputNode, java.util.Map.Entry<?, ?> entry) {
        bound.add(entry);
    }
}
