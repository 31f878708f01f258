// Stand-in for an invented library name (not served): the value resolved in place of a missing request.
package services;

public class MapResult {
    public static final MapResult DEFAULT = new MapResult();
}
