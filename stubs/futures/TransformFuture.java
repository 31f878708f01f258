// Stand-in for a class of unidentified library code (not served); holds the delegate its owner gives it.
package futures;

public abstract class TransformFuture {

    public Object delegate;

    public abstract void complete(Object value);
}
