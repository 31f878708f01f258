// Stand-in for a class of the mobile_scanner Flutter plugin (not served); turns a barcode into the map sent to Dart: its raw value and corner points.
package mapping;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BarcodeMapper {

    public static Map<String, Object> toMap(barcode.Barcode barcode) {
        Map<String, Object> map = new HashMap<>();
        map.put("rawValue", barcode.delegate == null ? null : barcode.delegate.rawValue());
        List<Map<String, Object>> corners = new ArrayList<>();
        if (barcode.cornerPoints != null) {
            for (Point point : barcode.cornerPoints) {
                Map<String, Object> corner = new HashMap<>();
                corner.put("x", (double) point.x);
                corner.put("y", (double) point.y);
                corners.add(corner);
            }
        }
        map.put("corners", corners);
        return map;
    }
}
