/*
 * Drives the splash screen end to end: it finds the no-ads button, checks the Play Store link that
 * button opens and the toast shown when nothing can open it, then waits out the splash time and
 * checks the hand-over to MetronomeActivity.
 */
package com.weldevo.metronomedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pl.weldevo.netigenapi.BaseSplashActivity;

public class SplashTest extends AppTest {

    @Test
    public void splashHandsOverAndItsNoAdsButtonOpensTheProLink() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Takes the first Button in the view tree, and the splash's base layout adds only the
        // no-ads button.
        Button noAds = findButton(splash.findViewById(android.R.id.content));

        noAds.performClick();
        Intent pro = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pro.getAction());
        assertEquals("market://details?id=pl.weldevo.metronomepro", pro.getDataString());

        // With activity checking on, starting an intent that no activity resolves throws, so the
        // second click takes the app's not-found path and shows the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        noAds.performClick();
        assertEquals(splash.getString(R.string.msg_browsernotfound), ShadowToast.getTextOfLatestToast());

        // The hand-over is posted with a SPLASH_TIME delay, so it runs only once that much time
        // has passed.
        idle(BaseSplashActivity.SPLASH_TIME);
        assertTrue(splash.isFinishing());
        assertTrue(StartApp.start(shadowOf(splash).getNextStartedActivity()) instanceof MetronomeActivity);
    }

    /**
     * Searches depth-first in child order and returns the first Button found, or null when the
     * tree has none.
     */
    private static Button findButton(View view) {
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
