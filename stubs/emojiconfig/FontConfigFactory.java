// Stand-in for an obfuscated androidx.emoji2 internal class (DefaultEmojiCompatConfig factory) (not served); holds what its callers give it.
package emojiconfig;

public class FontConfigFactory {
    public fonts.FontLoader loader;

    public FontConfigFactory(fonts.FontLoader loader) {
        this.loader = loader;
    }

    /** No font provider is known to this stand-in. */
    public static FontConfigFactory create(android.content.Context context) {
        return null;
    }
}
