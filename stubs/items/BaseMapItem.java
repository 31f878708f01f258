// Stand-in for the base class of map items in unidentified code (not served); holds the id its owner gives it.
package items;

public abstract class BaseMapItem {

    public Object id;
}
