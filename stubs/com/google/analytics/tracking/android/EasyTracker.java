/*
 * Stand-in for the analytics library's EasyTracker (com.google.analytics.tracking.android), which no
 * registry serves. It keeps the members the app calls and records which activities are being tracked;
 * it sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class EasyTracker {
    private static EasyTracker instance;
    private final Set<String> activeActivities = new HashSet<String>();

    public static synchronized EasyTracker getInstance() {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    /**
     * The library sends a screen view here when automatic activity tracking is on; this stub only
     * records the class name.
     */
    public synchronized void activityStart(Activity activity) {
        activeActivities.add(activity.getClass().getName());
    }

    public synchronized void activityStop(Activity activity) {
        activeActivities.remove(activity.getClass().getName());
    }
}
