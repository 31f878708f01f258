// Stand-in for a clipboard Flutter plugin context holder (not served) (not served); holds what its callers give it.
package providers;

public class ContextProvider {
    public android.content.Context context;

    public ContextProvider(android.content.Context context) {
        this.context = context;
    }
}
