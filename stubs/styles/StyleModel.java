// Stand-in for a class of unidentified library code (not served); holds the style its owner gives it.
package styles;

public class StyleModel {

    public Style style;

    public interface Style {
        String value();
    }
}
