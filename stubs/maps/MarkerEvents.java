// Stand-in for the Google-provider map marker event source (not in the project) (not served); holds what its callers give it.
package maps;

public class MarkerEvents {
    public kotlin.jvm.functions.Function0<Object> sinkProvider;

    public MarkerEvents(kotlin.jvm.functions.Function0<Object> sinkProvider) {
        this.sinkProvider = sinkProvider;
    }
}
