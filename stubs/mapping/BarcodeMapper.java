// Stand-in for a class of the mobile_scanner Flutter plugin (not served); called members only.
package mapping;

import java.util.Map;

public final class BarcodeMapper {

    /** The plugin's barcode-to-map conversion is not served here. */
    public static Map<String, Object> toMap(barcode.Barcode barcode) {
        throw new UnsupportedOperationException("mobile_scanner's barcode mapping is not served");
    }
}
