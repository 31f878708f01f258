// Stand-in for an androidx.activity internal start/stop observer under the name app/ui uses (not reachable in the served AAR); holds the started flag.
package state;

public class StartStopObserver {

    public boolean started;
}
