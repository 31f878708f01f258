// Stand-in for an obfuscated datatransport-runtime lambda class (a critical section: kind and its target) (not served); as a critical section it hands back its target.
package v;

import java.util.concurrent.Callable;

public class z_2 implements Callable<Object> {
    public final int kind;
    public final Object target;

    public z_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object call() {
        return target;
    }
}
