// Stand-in for an obfuscated concurrent-futures ListenableFuture (not served); holds what its callers give it.
package futures;

public class PendingResult {
}
