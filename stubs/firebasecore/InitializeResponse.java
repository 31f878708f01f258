// Stand-in for the firebase_core Flutter plugin Pigeon InitializeResponse (not served) (not served); holds what its callers give it.
package firebasecore;

public class InitializeResponse {
    public String name;
    public Object options;
    public Boolean dataCollectionEnabled;
    public java.util.Map<String, Object> pluginConstants;
}
