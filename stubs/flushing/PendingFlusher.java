// Stand-in for an unidentified obfuscated library class (pending flush) (not served); holds what its callers give it.
package flushing;

public interface PendingFlusher {
    void flush();
}
