/*
 * Checks pause and resume of CountDownTimer against the main looper's clock, recording each onTick
 * value and whether onFinish has run.
 */
package com.norroza.PishpirikOnline.timer;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimerTest {

    private final List<Long> ticks = new ArrayList<>();
    private boolean finished;

    @Test
    public void resumeGoesOnFromTheTimeLeftAtTheLastTick() {
        CountDownTimer timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ticks.add(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                finished = true;
            }
        };
        timer.start();
        // At 1700 ms the ticks at 0 ms (3000) and 1000 ms (2000) have fired.
        idle(1700);
        timer.pause();
        // While the timer is paused, even 10 seconds of looper time add no tick and do not finish
        // it.
        idle(10_000);
        assertEquals(asList(3000L, 2000L), ticks);
        assertFalse(finished);

        // The timer resumes from 2000, the value at the last tick, not from the 1300 actually
        // left. So 2000 ticks again, 1000 follows, and the finish comes exactly 2000 ms after
        // resume.
        timer.resume();
        idle(1999);
        assertEquals(asList(3000L, 2000L, 2000L, 1000L), ticks);
        assertFalse(finished);
        idle(1);
        assertTrue(finished);
    }

    private static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
