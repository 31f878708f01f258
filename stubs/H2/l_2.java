// Stand-in for an obfuscated Pigeon reply of the appmetrica Flutter plugin (not served); no member is called.
package H2;

public interface l_2<T> {
}
