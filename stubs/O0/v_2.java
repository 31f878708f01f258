// Stand-in for an obfuscated datatransport-runtime lambda class (the deferred upload critical section: uploader, transport context, attempt) (not served); holds what its callers give it.
package O0;

public class v_2 {
    public final y3.f_2 uploader;
    public final s3.i_2 transportContext;
    public final int attempt;

    public v_2(y3.f_2 uploader, s3.i_2 transportContext, int attempt) {
        this.uploader = uploader;
        this.transportContext = transportContext;
        this.attempt = attempt;
    }
}
