// Stand-in for a WorkManager constraint controller under the name the constraint files use (the served work-runtime one has other members); called members only.
package constraints;

import androidx.work.impl.model.WorkSpec;

public abstract class ConstraintController {

    public final trackers.ConstraintTracker tracker;

    public ConstraintController(trackers.ConstraintTracker tracker) {
        this.tracker = tracker;
    }

    public abstract boolean isConstraintMet(WorkSpec workSpec);

    public abstract boolean isViolatedBy(Object value);
}
