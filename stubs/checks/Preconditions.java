// Stand-in for an obfuscated play-services Preconditions class (the served one has other member names); called members only.
package checks;

public final class Preconditions {

    public static void checkArgument(String message, boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
