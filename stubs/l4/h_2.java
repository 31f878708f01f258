// Stand-in for an obfuscated play-services-location LocationSettingsResponse (the served one has other member names); holds what its owner gives it.
package l4;

public class h_2 {

    public Result a;

    public static class Result {
        public States b;
    }

    public static class States {
        public boolean a;
        public boolean b;
    }
}
