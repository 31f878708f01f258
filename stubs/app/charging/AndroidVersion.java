// Stand-in for the Kotlin stdlib's platform SDK-version holder (internal to the stdlib); null means unknown.
package app.charging;

public final class AndroidVersion {
    public static Integer sdkInt;
}
