// Stand-in for an obfuscated play-services-tasks OnCompleteListener (the served one has other member names); called members only.
package q4;

public interface c_2<T> {

    void onComplete(h_2<T> task);
}
