// Stand-in for an obfuscated media3-exoplayer internal class (Timeline.Period) (not served); holds what its callers give it.
package timeline;

public class TimelinePeriod {
}
