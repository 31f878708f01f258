// Stand-in for the obfuscated androidx.lifecycle LifecycleEventObserver (the served one has other member names); called members only.
package androidx.lifecycle;

public interface s_2 {

    void g(u_2 source, n_2 event);
}
