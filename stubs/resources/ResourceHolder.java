// Stand-in for an unidentified obfuscated library class (pool user that releases entries) (not served); holds what its callers give it.
package resources;

public class ResourceHolder {
    public Object pool;
    public Object pendingKeys;
    public boolean prepared;

    public ResourceHolder(Object pool, Object pendingKeys) {
        this.pool = pool;
        this.pendingKeys = pendingKeys;
    }

    public void prepare() {
        prepared = true;
    }
}
