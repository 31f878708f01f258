// Stand-in for an obfuscated library formatter (r.Formatter, not served); passes on the values it is given as text.
package r;

import java.util.Set;

import M5.LogContext;

public class Formatter {
    public static String format(LogContext context, Set<?> options, boolean withTimestamp) {
        return String.valueOf(options);
    }
}
