/*
 * Holds the log tag and the ad unit identifiers used across the app as static string constants.
 */
package com.weldevo.metronomedemo;

class Const {
    public static final String TAG = "MetronomeLog";

    // Admob

    public static final String ADMOB_APP_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";

    public static final String BANNER_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    public static final String FULL_SCREEN_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";

}
