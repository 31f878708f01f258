// Stand-in for an obfuscated class of unidentified library code (not served); called members only.
package j6;

public interface c_2 {

    Object applyUnchecked(Object t);
}
