/*
 * Contract for registering and unregistering consumers that receive a Configuration when it
 * changes.
 */
package app.compat;

import android.content.res.Configuration;

public interface ConfigurationChangeRegistry {
    void addOnConfigurationChangedListener(androidx.core.util.Consumer<Configuration> listener);

    void removeOnConfigurationChangedListener(androidx.core.util.Consumer<Configuration> listener);
}
