// Stand-in for an obfuscated firebase-common DataCollectionConfigStorage (not served); holds what its callers give it.
package config;

public class DataCollectionState {
    public Boolean enabled;

    public DataCollectionState(Boolean enabled) {
        this.enabled = enabled;
    }
}
