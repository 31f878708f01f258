// Stand-in for an obfuscated androidx.emoji2 internal class (loader callback that shuts its executor down) (not served); holds what its callers give it.
package fonts;

public class FontLoadCallback {
    public final emojiconfig.LoadCallback callback;
    public final java.util.concurrent.ThreadPoolExecutor executor;

    public FontLoadCallback(emojiconfig.LoadCallback callback, java.util.concurrent.ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }
}
