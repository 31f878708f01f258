// Stand-in for an obfuscated library options value (g5.Options, not served); holds the optional values its caller sets.
package g5;

import java.util.List;

public class Options {
    public List<Object> optionalValues;
}
