// Stand-in for an obfuscated play-services-tasks Continuation (the served one has other member names); called members only.
package q4;

public interface a_2<T, R> {

    R p(h_2<T> task) throws Exception;
}
