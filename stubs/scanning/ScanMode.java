// Stand-in for a class of the mobile_scanner Flutter plugin (not served); the scan modes its callers name.
package scanning;

public enum ScanMode {
    NORMAL,
    NO_DUPLICATES
}
