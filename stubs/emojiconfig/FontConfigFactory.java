// Stand-in for an obfuscated androidx.emoji2 internal class (DefaultEmojiCompatConfig factory) (not served); makes a font config with a loader when the device has a system emoji font provider.
package emojiconfig;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

public class FontConfigFactory {
    public fonts.FontLoader loader;

    public FontConfigFactory(fonts.FontLoader loader) {
        this.loader = loader;
    }

    /** Null when no system app provides the emoji font. */
    public static FontConfigFactory create(android.content.Context context) {
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        for (ResolveInfo info : context.getPackageManager().queryIntentContentProviders(intent, 0)) {
            if (info.providerInfo != null && (info.providerInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                // Gives the loader no provider details, while DefaultEmojiCompatConfig builds a
                // FontRequest from the provider's package, authority and signatures.
                return new FontConfigFactory(new fonts.FontLoader());
            }
        }
        return null;
    }
}
