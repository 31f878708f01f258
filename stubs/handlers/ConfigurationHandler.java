// Stand-in for an obfuscated media3-exoplayer internal class (video event dispatch) (VideoRendererEventListener.EventDispatcher) (not served); holds what its callers give it.
package handlers;

public class ConfigurationHandler {
    public Object holder;

    public ConfigurationHandler(Object holder) {
        this.holder = holder;
    }

    public static void dispatchEvent(Object eventHandler, camerasession.SessionListener listener) {
    }
}
