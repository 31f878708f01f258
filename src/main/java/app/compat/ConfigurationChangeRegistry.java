package app.compat;

/**
 * Registers and unregisters listeners for configuration change callbacks.
 */
public interface ConfigurationChangeRegistry {
    void addOnConfigurationChangedListener(l0.a_2 listener);

    void removeOnConfigurationChangedListener(l0.a_2 listener);
}
