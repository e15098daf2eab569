/*
 * Test helpers. startLaunched builds the ViewControllerManager from the next activity intent the
 * application started. await runs the main looper repeatedly until a condition holds or ten
 * seconds pass.
 */
package com.baidu.game.publish;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Runs what the Android host would: the activity that PayLauncher asked for, and the main looper
 * while background work answers.
 */
public class TestSupport {
    public static ViewControllerManager startLaunched() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity();
        return Robolectric.buildActivity(ViewControllerManager.class, intent).setup().get();
    }

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs the posted main-thread work before each check, so callbacks
            // delivered through the looper can make the condition true.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The deadline turns a condition that never holds into a test failure instead of a
                // hang.
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
