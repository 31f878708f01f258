// Stand-in for an obfuscated library device-orientation enum (V5.Orientation, not served): the four constants its callers name.
package V5;

public enum Orientation {
    PORTRAIT_UP,
    PORTRAIT_DOWN,
    LANDSCAPE_LEFT,
    LANDSCAPE_RIGHT
}
