/*
 * Keeps one shared list of activities that callers add to and remove from; removing one that is
 * not in the list changes nothing.
 */
package com.sysavel.smartpower.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live screens.
 */
public class ActivityManager {

    /**
     * Created eagerly when the class loads, so getManager never returns null.
     */
    private static final ActivityManager manager = new ActivityManager();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getManager() {
        return manager;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
