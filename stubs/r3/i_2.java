// Stand-in for an obfuscated datatransport BatchedLogRequest (the served transport-backend-cct has other member names); passed through as it is.
package r3;

public class i_2 {
}
