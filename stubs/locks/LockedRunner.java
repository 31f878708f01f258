// Stand-in for an obfuscated androidx.work SerialExecutorImpl (not served); holds what its callers give it.
package locks;

public interface LockedRunner {
    void release();
}
