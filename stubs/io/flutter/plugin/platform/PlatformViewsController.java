// Stand-in for the Flutter embedding (not served by any registry here): holds the registered view
// factories and the live platform views, and creates and disposes them as the Dart side asks.
package io.flutter.plugin.platform;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import io.flutter.plugin.common.MessageCodec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** All methods run on the main thread, as Flutter's do. */
public class PlatformViewsController {

    private final Context context;
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();
    private ViewGroup container;

    private final PlatformViewRegistry registry = (viewType, factory) -> {
        if (factories.containsKey(viewType)) {
            return false;
        }
        factories.put(viewType, factory);
        return true;
    };

    /** The context is the one views are created with (FlutterActivity passes itself). */
    public PlatformViewsController(Context context) {
        this.context = context;
    }

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    /** Later views are added to the container with MATCH_PARENT, so they get a real size. */
    public void attachToView(ViewGroup container) {
        this.container = container;
    }

    public void detachFromView() {
        container = null;
    }

    /**
     * Dart side: creates view id of viewType. The creation params are encoded and decoded with the
     * factory's codec, as they cross from Dart; then factory.create(context, id, params) runs and
     * the view is added to the attached container, if any.
     */
    public PlatformView createPlatformView(int id, String viewType, Object creationParams) {
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
        }
        if (views.containsKey(id)) {
            throw new IllegalStateException("Trying to create an already created platform view, view id: " + id);
        }
        Object params = null;
        if (creationParams != null) {
            MessageCodec<Object> codec = factory.getCreateArgsCodec();
            params = codec.decodeMessage(codec.encodeMessage(creationParams));
        }
        PlatformView view = factory.create(context, id, params);
        views.put(id, view);
        if (container != null) {
            container.addView(view.getView(), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    /** Dart side: removes view id from its parent and disposes it; an unknown id is logged. */
    public void disposePlatformView(int id) {
        PlatformView view = views.remove(id);
        if (view == null) {
            Log.e("PlatformViewsController", "Disposing unknown platform view with id: " + id);
            return;
        }
        if (view.getView() != null && view.getView().getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getView().getParent()).removeView(view.getView());
        }
        view.dispose();
    }

    public PlatformView getPlatformView(int id) {
        return views.get(id);
    }

    /** Disposes every live view, as the engine does when it is destroyed. */
    public void disposeAllViews() {
        for (Integer id : new ArrayList<>(views.keySet())) {
            disposePlatformView(id);
        }
    }
}
