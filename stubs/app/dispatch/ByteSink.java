// Stand-in for an unidentified library byte sink (not served); holds what its callers give it.
package app.dispatch;

public class ByteSink {
    public java.io.OutputStream output;
    public Owner owner;

    public ByteSink(java.io.OutputStream output, Owner owner) {
        this.output = output;
        this.owner = owner;
    }

    public static class Owner {
        public boolean closed;
        public Object errorHandler;
    }
}
