// Stand-in for an obfuscated media3 FlacStreamMetadata (the served media3 has other member names); holds the sample rate (e) and total samples (j) its owner gives it.
package m1;

public class t_2 {

    public int e;
    public long j;
}
