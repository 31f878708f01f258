// Stand-in for an obfuscated library logging context (M5.LogContext, not served); it carries nothing.
package M5;

public class LogContext {
}
