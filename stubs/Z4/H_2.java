// Stand-in for an obfuscated firebase-messaging WithinAppServiceConnection.BindRequest (the served one has other member names); holds the completion its owner gives it.
package Z4;

public class H_2 {

    public Completion b;

    public interface Completion {
        void d(Object result);
    }
}
