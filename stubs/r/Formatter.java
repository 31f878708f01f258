// Stand-in for an obfuscated library formatter (r.Formatter, not served); writes the context and the values it is given as one line of text, led by the time in ms when asked.
package r;

import java.util.Set;

import M5.LogContext;

public class Formatter {
    public static String format(LogContext context, Set<?> options, boolean withTimestamp) {
        String text = context + " " + options;
        return withTimestamp ? System.currentTimeMillis() + " " + text : text;
    }
}
