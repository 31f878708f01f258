// Stand-in for an obfuscated library class (d2.Tag, not served) stored as a keyed view tag; it carries nothing.
package d2;

public class Tag {
}
