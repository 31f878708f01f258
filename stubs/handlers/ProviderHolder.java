// Stand-in for an obfuscated media3-exoplayer internal class (video event dispatch) (not served); holds what its callers give it.
package handlers;

public class ProviderHolder {
    public Object target;

    public ProviderHolder(Object target) {
        this.target = target;
    }
}
