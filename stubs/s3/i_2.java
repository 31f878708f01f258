// Stand-in for an obfuscated datatransport-runtime class (TransportContext) (not served).
package s3;

public class i_2 {
}
