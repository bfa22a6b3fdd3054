package com.weldevo.metronomedemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.weldevo.metronomedemo.DataSource.MainDS;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Base of the tests: Robolectric keeps the app's classes, and so their singletons, from one test
 * to the next, where a device starts a new process. Each test ends by stopping the ticks and
 * forgetting the singletons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void forgetSingletons() throws Exception {
        Field tickManager = TickManager.class.getDeclaredField("_instance");
        tickManager.setAccessible(true);
        if (tickManager.get(null) != null) TickManager.GetInstance().dispose();
        set(MainDS.class, "_instance", null);
        MetronomeActivity._instance = null;
        MetronomeActivity.refreshSkin = false;
    }

    static void set(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
