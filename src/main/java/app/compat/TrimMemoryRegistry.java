package app.compat;

/**
 * Registers and unregisters listeners for trim-memory callbacks from the platform.
 */
public interface TrimMemoryRegistry {
    void addOnTrimMemoryListener(l0.a_2 listener);

    void removeOnTrimMemoryListener(l0.a_2 listener);
}
