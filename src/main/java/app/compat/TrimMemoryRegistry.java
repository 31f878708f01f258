/*
 * Contract for adding and removing consumers that are given the trim-memory level as an Integer.
 */
package app.compat;

public interface TrimMemoryRegistry {
    void addOnTrimMemoryListener(androidx.core.util.Consumer<Integer> listener);

    void removeOnTrimMemoryListener(androidx.core.util.Consumer<Integer> listener);
}
