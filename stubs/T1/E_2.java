// Stand-in for an obfuscated media3 SEI reader (the served media3 has other member names); holds the track outputs its owner gives it.
package T1;

public class E_2 {

    public Object[] c;
}
