/*
 * Tests the bar split screen opened from the metronome's bar button, checking the groups it shows
 * and what reaches TickManager. Arrows move beats between groups, and approve stores the result.
 * Back, a touch outside the box and a bar changed in the meantime each leave the stored split as
 * it was.
 */
package com.weldevo.metronomedemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class BarSplitTest extends AppTest {

    private ActivityController<MetronomeActivity> metronome;

    @Before
    public void startMetronome() {
        metronome = Robolectric.buildActivity(MetronomeActivity.class).setup();
    }

    private Activity openSplit() {
        metronome.get().findViewById(R.id.barDivision).performClick();
        Intent intent = shadowOf(metronome.get()).getNextStartedActivity();
        assertEquals(BarSplitBoxesActivity.class.getName(), intent.getComponent().getClassName());
        // The split screen is built from the intent the metronome started, so whatever the click
        // put in it reaches the screen.
        return Robolectric.buildActivity(BarSplitBoxesActivity.class, intent).setup().get();
    }

    /** The groups' values as shown, e.g. "4+3". */
    private static String shown(Activity split) {
        // Groups are ViewGroups whose child 1 holds the value; the texts between them are appended
        // as they are, giving for example "4+3".
        ViewGroup container = split.findViewById(R.id.barsplit_choose_container);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof ViewGroup)
                text.append(((TextView) ((ViewGroup) container.getChildAt(i)).getChildAt(1)).getText());
            else
                text.append(((TextView) container.getChildAt(i)).getText());
        }
        return text.toString();
    }

    /** Clicks arrow 0 (up) or 2 (down) of a group. */
    private static void arrow(Activity split, int group, int arrow) {
        // Groups sit at even indexes because a text separates each neighbouring pair, so group 1
        // is child 2.
        ViewGroup container = split.findViewById(R.id.barsplit_choose_container);
        ((ViewGroup) container.getChildAt(group * 2)).getChildAt(arrow).performClick();
    }

    /** Touches the screen at the middle of a view, as a finger does. */
    private static void tap(Activity split, View view) {
        // The touch goes to the decor view at the view's centre in window coordinates, so the
        // screen's own touch handling picks the target. idle(0) then delivers whatever that
        // handling posted.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
            split.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle(0);
    }

    @Test
    public void arrowsMoveBeatsAndApproveStoresTheSplit() {
        // A single group of 7 is shown split as 4+3.
        TickManager.GetInstance().SetBarSplit(new int[] { 7 });
        Activity split = openSplit();
        assertEquals("4+3", shown(split));

        // Down on group 0 hands a beat to the next group (4+3 to 3+4). Down on the last group
        // opens a new group (3+4 to 3+3+1). Up on group 2 takes a beat from group 1 (3+3+1 to
        // 3+2+2).
        arrow(split, 0, 2);
        assertEquals("3+4", shown(split));
        arrow(split, 1, 2);
        assertEquals("3+3+1", shown(split));
        arrow(split, 2, 0);
        assertEquals("3+2+2", shown(split));

        split.findViewById(R.id.split_approve).performClick();
        assertArrayEquals(new int[] { 3, 2, 2 }, TickManager.GetInstance().GetBarSplit());
        // The bar keeps its 7 beats, the sum 3 + 2 + 2.
        assertEquals(7, TickManager.GetInstance().GetMetrumLength());
        assertEquals(split.getString(R.string.toast_barsplit_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(split.isFinishing());
    }

    @Test
    public void backTapOutsideAndAChangedBarStoreNothing() {
        // Stored as {4, 3}, the split shows as 4+3, just as {7} did.
        TickManager.GetInstance().SetBarSplit(new int[] { 4, 3 });
        Activity split = openSplit();
        assertEquals("4+3", shown(split));
        arrow(split, 0, 2);
        // Back closes the screen and drops the edit, so {4, 3} stays stored.
        split.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(split.isFinishing());
        assertArrayEquals(new int[] { 4, 3 }, TickManager.GetInstance().GetBarSplit());

        split = openSplit();
        arrow(split, 0, 2);
        // A tap on a group's value lands inside the box and keeps the screen open; a click on the
        // enclosing layout closes it without storing.
        tap(split, ((ViewGroup) ((ViewGroup) split.findViewById(R.id.barsplit_choose_container)).getChildAt(0)).getChildAt(1));
        assertFalse(split.isFinishing());
        split.findViewById(R.id.barsplit_choose_enclosingLayout).performClick();
        assertTrue(split.isFinishing());
        assertArrayEquals(new int[] { 4, 3 }, TickManager.GetInstance().GetBarSplit());

        split = openSplit();
        // Once the bar is changed to 5 beats behind the open screen, approve shows the miss toast,
        // stays open and leaves {5} in place.
        TickManager.GetInstance().SetBarSplit(new int[] { 5 });
        split.findViewById(R.id.split_approve).performClick();
        assertEquals(split.getString(R.string.toast_barsplit_miss), ShadowToast.getTextOfLatestToast());
        assertFalse(split.isFinishing());
        assertArrayEquals(new int[] { 5 }, TickManager.GetInstance().GetBarSplit());
    }
}
