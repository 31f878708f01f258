// Stand-in for an obfuscated media3 BinarySearchSeeker.SeekTimestampConverter (the served media3 has other member names); called members only.
package L0;

public interface w_2 {

    long e(long timeUs);
}
