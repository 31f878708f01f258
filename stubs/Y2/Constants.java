// Stand-in for an obfuscated library constants holder (Y2.Constants, not served): the default values list, filled by its users.
package Y2;

import java.util.ArrayList;
import java.util.List;

public class Constants {
    public static final List<Object> defaults = new ArrayList<>();
}
