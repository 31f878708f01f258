// Stand-in for an obfuscated androidx.emoji2 internal class (EmojiCompatInitializer background loader) (not served); holds what its callers give it.
package emoji;

public class EmojiLoadTask {
    public android.content.Context context;

    public EmojiLoadTask(android.content.Context context) {
        this.context = context;
    }
}
