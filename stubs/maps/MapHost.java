// Stand-in for an unidentified obfuscated library class (a map of stoppable entries) (not served); holds what its callers give it.
package maps;

public class MapHost extends java.util.HashMap<Object, Object> {
}
