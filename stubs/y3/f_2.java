// Stand-in for an obfuscated datatransport-runtime internal class (Uploader: a = context, c = event store, d = work scheduler, f = synchronization guard) (not served); holds what its callers give it.
package y3;

public class f_2 {
    public android.content.Context a;
    public z3.d_2 c;
    public WorkScheduler d;
    public A3.c_2 f;

    public interface WorkScheduler {
        void a(s3.i_2 transportContext, int attempt, boolean force);
    }

    public f_2(android.content.Context a, z3.d_2 c, WorkScheduler d, A3.c_2 f) {
        this.a = a;
        this.c = c;
        this.d = d;
        this.f = f;
    }

    /**
     * Empty here, but the datatransport Uploader sends pending events to their backend.
     */
    public void a(s3.i_2 transportContext, int attempt) {
    }
}
