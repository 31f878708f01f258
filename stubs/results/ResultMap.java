// Stand-in for an obfuscated firebase_messaging plugin result map (not served); holds what its callers give it.
package results;

public class ResultMap extends java.util.HashMap<String, Object> {
    public final int kind;

    public ResultMap(int kind) {
        this.kind = kind;
    }
}
