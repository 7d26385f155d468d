/*
 * Checks that the animation manager runs queued animations one at a time, in the order they were
 * added. Each fake animation only writes its name to a shared log. The tests then push the queue
 * forward by calling a CallbackWrapper's onAnimationEnd by hand. The log shows which animation
 * started and when a wrapped listener was told.
 */
package com.norroza.PishpirikOnline.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norroza.PishpirikOnline.AppDriver;
import com.norroza.PishpirikOnline.animation.animations.BaseAnimation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnimationManagerTest {

    private final List<String> log = new ArrayList<>();
    private AnimationManager manager;

    @Before
    public void setUp() throws Exception {
        // The manager is a singleton, so it is reset before each test to start with an empty queue
        // and nothing running.
        AppDriver.resetAnimationManager();
        manager = AnimationManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void queuedAnimationsRunOneAtATimeInOrder() {
        manager.addAnimation(animation("a"));
        manager.addAnimation(animation("b"));
        manager.addAnimation(animation("c"));
        // Only the first animation starts at once; "b" and "c" wait until the running one reports
        // its end.
        assertEquals(Arrays.asList("a"), log);

        // A wrapper built with no arguments ends the head of the queue, which starts the next one,
        // "b".
        manager.new CallbackWrapper().onAnimationEnd();
        assertEquals(Arrays.asList("a", "b"), log);

        // With removal on, the wrapper starts "c" before it passes the end on to its listener, so
        // "c" comes before "b ended" in the log.
        manager.new CallbackWrapper(true, listener("b")).onAnimationEnd();
        assertEquals(Arrays.asList("a", "b", "c", "b ended"), log);

        manager.new CallbackWrapper().onAnimationEnd();
        // Once the last animation ends the queue is idle, so a new animation runs as soon as it is
        // added, without waiting.
        assertTrue(manager.isQueueEmpty());
        manager.addAnimation(animation("d"));
        assertEquals(Arrays.asList("a", "b", "c", "b ended", "d"), log);
    }

    @Test
    public void aWrapperWithoutRemovalLeavesTheQueueAlone() {
        manager.addAnimation(animation("a"));
        manager.addAnimation(animation("b"));
        // Built with false, the wrapper only passes start and end on to the listener; "b" stays
        // queued until a removing wrapper ends "a".
        AnimationManager.CallbackWrapper wrapper = manager.new CallbackWrapper(false, listener("a"));
        wrapper.onAnimationStart();
        wrapper.onAnimationEnd();
        assertEquals(Arrays.asList("a", "a started", "a ended"), log);

        manager.new CallbackWrapper().onAnimationEnd();
        assertEquals(Arrays.asList("a", "a started", "a ended", "b"), log);
    }

    /**
     * Makes an animation whose animate() just logs its name, so the log records the moment it
     * starts.
     */
    private BaseAnimation animation(final String name) {
        return new BaseAnimation() {
            @Override
            public void animate() {
                log.add(name);
            }
        };
    }

    /**
     * Makes a listener that logs "<name> started" and "<name> ended", so the log shows the order
     * in which callbacks arrive.
     */
    private OnCardAnimationListener listener(final String name) {
        return new OnCardAnimationListener() {
            @Override
            public void onAnimationStart() {
                log.add(name + " started");
            }

            @Override
            public void onAnimationEnd() {
                log.add(name + " ended");
            }
        };
    }
}
