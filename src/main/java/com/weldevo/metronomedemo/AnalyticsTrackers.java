/*
 * Lazily builds one Google Analytics tracker from the app_tracker XML configuration and caches it
 * in a process-wide singleton. Callers first call getInstance, then get, which returns the same
 * tracker on every later call.
 */
package com.weldevo.metronomedemo;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTrackers {

    public enum Target {
        APP
    }
    private static AnalyticsTrackers sInstance;
    private final Map<Target, Tracker> mTrackers = new HashMap<Target, Tracker>();
    private final Context mContext;

    private AnalyticsTrackers(Context context) {
        // Holds the application context, not the caller's, so the singleton does not keep an
        // Activity alive.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later arguments are ignored.
     */
    public static synchronized AnalyticsTrackers getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnalyticsTrackers(context);
        }
        return sInstance;
    }

    /**
     * Synchronized so that concurrent first calls create a single tracker.
     */
    public synchronized Tracker get() {
        if (!mTrackers.containsKey(Target.APP)) {
            switch (Target.APP) {
                case APP:
                    Tracker t = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.app_tracker);
                    mTrackers.put(Target.APP, t);
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled analytics target "
                            + Target.APP);
            }
        }
        return mTrackers.get(Target.APP);
    }
}
