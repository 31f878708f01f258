// Stand-in for an obfuscated androidx.emoji2 internal class (EmojiCompat.MetadataRepoLoaderCallback) (not served); holds what its callers give it.
package emojiconfig;

public interface LoadCallback {
    void onFailed(Throwable throwable);
}
