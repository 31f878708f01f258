// Stand-in for an unidentified hotel label holder (not served); holds what its callers give it.
package markers;

public class HotelLabel {
    public com.yandex.runtime.image.ImageProvider labelIcon;
}
