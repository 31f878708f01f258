// Stand-in for an obfuscated androidx.emoji2 internal class (FontRequestEmojiCompatConfig loader) (not served); holds what its callers give it.
package fonts;

public class FontLoader {
    public final Object lock = new Object();
    public java.util.concurrent.Executor executor;
    public FontLoadCallback callback;

    public void load(FontLoadCallback callback) {
        this.callback = callback;
    }
}
