// Stand-in for an obfuscated CameraX camera2 internal (a surface configuration; not served); holds
// what its callers give it.
package I;

public class N0_2 {
    public final UseCase c;

    public N0_2(UseCase c) {
        this.c = c;
    }

    /** Stand-in for the obfuscated stream-use-case holder in c; a() answers the value it was given. */
    public static class UseCase {
        private final long value;

        public UseCase(long value) {
            this.value = value;
        }

        public long a() {
            return value;
        }
    }
}
