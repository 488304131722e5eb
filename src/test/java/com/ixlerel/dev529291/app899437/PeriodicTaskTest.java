/*
 * Checks the timing of PeriodicTask on the main looper, using Robolectric's clock in place of real
 * time. A counter held in a one-slot array is raised by the task's action, and the test reads it
 * after each step of the clock. It shows the first tick at 500 ms and one tick per 500 ms after
 * that, that a second start adds no schedule, and that stop ends the ticking.
 */
package com.ixlerel.dev529291.app899437;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PeriodicTaskTest {

    @Test
    public void ticksEveryIntervalUntilStopped() {
        final int[] ticks = {0};
        PeriodicTask task = new PeriodicTask(() -> ticks[0]++);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        task.start();
        // Starting twice must not double the schedule; with two schedules the count would read 2
        // at 500 ms.
        task.start();
        looper.idleFor(Duration.ofMillis(499));
        assertEquals(0, ticks[0]);
        // 499 ms gives no tick and one more millisecond gives the first, so the interval is
        // exactly 500 ms.
        looper.idleFor(Duration.ofMillis(1));
        assertEquals(1, ticks[0]);
        looper.idleFor(Duration.ofMillis(1000));
        // The next 1000 ms hold two more ticks, at 1000 and 1500 ms, for a total of 3.
        assertEquals(3, ticks[0]);

        task.stop();
        // Two seconds after stop the count still reads 3.
        looper.idleFor(Duration.ofMillis(2000));
        assertEquals(3, ticks[0]);
    }
}
