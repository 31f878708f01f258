// Stand-in for the obfuscated androidx.lifecycle LifecycleOwner (the served one has other member names); no member is called.
package androidx.lifecycle;

public interface u_2 {
}
