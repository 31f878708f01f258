// Stand-in for a WorkManager constraint tracker under the name the constraint files use (the served work-runtime one has other members); passed through as it is.
package trackers;

public class ConstraintTracker {
}
