// Stand-in for an obfuscated CameraX internal class (Config.OptionPriority) (not served); holds what its callers give it.
package app.tasks;

public enum OptionPriority {
    ALWAYS_OVERRIDE, HIGH_PRIORITY_REQUIRED, REQUIRED, OPTIONAL
}
