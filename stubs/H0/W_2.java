// Stand-in for an obfuscated media3 TrackGroup (the served media3 has other member names); holds the track count its owner gives it.
package H0;

public class W_2 {

    public int a;
}
