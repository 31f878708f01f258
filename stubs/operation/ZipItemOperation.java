// Stand-in for a class of the flutter_archive Flutter plugin (not served); the zip item outcomes its caller names.
package operation;

public enum ZipItemOperation {
    INCLUDE_ITEM,
    SKIP_ITEM,
    CANCEL
}
