// Stand-in for an obfuscated media3 SeiReader consumer interface (the served media3 has other member names); called members only.
package m1;

public interface h_2 {

    void b(long timeUs, K0.u_2 data);
}
