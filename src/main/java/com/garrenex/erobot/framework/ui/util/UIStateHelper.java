/*
 * Registry that the base activity and fragment classes fill from their lifecycle callbacks. It
 * finishes activities from the top down and reports the top one, skipping those already finishing.
 */
package com.garrenex.erobot.framework.ui.util;

import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.BasicFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities (in the order they were created, so the last one is the top) and the
 * attached fragments.
 */
public class UIStateHelper {

    private final List<BasicActivity> activities = new ArrayList<BasicActivity>();
    private final List<BasicFragment> fragments = new ArrayList<BasicFragment>();

    public void addActivity(BasicActivity activity) {
        activities.add(activity);
    }

    public void removeActivity(BasicActivity activity) {
        // ArrayList.remove drops only the first equal entry, so an activity added twice stays
        // listed once.
        activities.remove(activity);
    }

    public void addFragment(BasicFragment fragment) {
        fragments.add(fragment);
    }

    public void removeFragment(BasicFragment fragment) {
        fragments.remove(fragment);
    }

    /**
     * Finishes the top live activity (the caller) and the offset live activities below it.
     * Activities already finishing are skipped and not counted. With the stack unit menu,
     * exercise, result, finishActivity(2) from the result closes all three.
     */
    public void finishActivity(int offset) {
        // offset counts down only when an activity is finished, and the loop stops once it goes
        // below 0. Offset 0 finishes just the top one, and a negative offset finishes none.
        for (int i = activities.size() - 1; i >= 0 && offset >= 0; i--) {
            BasicActivity activity = activities.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
                offset--;
            }
        }
    }

    /**
     * Finishes every activity, the caller included. A copy is walked because finishing may
     * remove entries.
     */
    public void finishAll() {
        for (BasicActivity activity : new ArrayList<BasicActivity>(activities)) {
            activity.finish();
        }
    }

    /**
     * Returns the last created activity that is not finishing, or null.
     */
    public BasicActivity getTopActivity() {
        // Walking from the end skips screens that are closing but not yet destroyed, and so are
        // still listed.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }
}
