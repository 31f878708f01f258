// Stand-in for an obfuscated datatransport-runtime lambda class (the deferred upload critical section: uploader, transport context, attempt) (not served); as a critical section it hands the next attempt to the uploader's work scheduler.
package O0;

import java.util.concurrent.Callable;

public class v_2 implements Callable<Object> {
    public final y3.f_2 uploader;
    public final s3.i_2 transportContext;
    public final int attempt;

    public v_2(y3.f_2 uploader, s3.i_2 transportContext, int attempt) {
        this.uploader = uploader;
        this.transportContext = transportContext;
        this.attempt = attempt;
    }

    @Override
    public Object call() {
        uploader.d.a(transportContext, attempt + 1, false);
        return null;
    }
}
