// Stand-in for an obfuscated play-services-tasks Task (the served one has other member names); called members only.
package q4;

public abstract class h_2<T> {

    /** isSuccessful */
    public abstract boolean g();

    /** getResult */
    public abstract T d();

    /** getException */
    public abstract Exception c();

    /** getResult(Class) */
    public abstract <X extends Throwable> T e(Class<X> exceptionType) throws X;
}
