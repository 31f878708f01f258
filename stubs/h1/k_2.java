// Stand-in for an obfuscated media3 DefaultTrackSelector.Parameters (the served media3 has other member names); passed through as it is.
package h1;

public class k_2 {
}
