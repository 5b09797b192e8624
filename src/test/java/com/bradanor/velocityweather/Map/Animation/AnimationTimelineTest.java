package com.bradanor.velocityweather.Map.Animation;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The animation timeline: instance times put on the step grid, sorted, with the latest time kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnimationTimelineTest {

    private static final long MINUTE = 60000;
    private static final long NOON = 1_797_163_200_000L; // a whole hour

    private static Date at(double minutes) {
        return new Date(NOON + (long) (minutes * MINUTE));
    }

    private static AnimationController controller() {
        return new AnimationController(c -> Collections.emptyList(), new AnimationControllerListener() {
            public void onAnimationStart(AnimationController c) { }
            public void onAnimationStop(AnimationController c) { }
            public void onAnimationPrepare(AnimationController c) { }
            public void onAnimationLoadingStart(AnimationController c) { }
            public void onAnimationLoadingProgressChanged(AnimationController c, int loaded, int total) { }
            public void onAnimationLoadingFinish(AnimationController c) { }
            public void onAnimationProgressChanged(AnimationController c, Date time, int progress) { }
        });
    }

    @Test
    public void timesRunOnTheStepFromTheRoundedStartToTheFlooredEndPlusTheLatest() {
        List<Date> times = new ArrayList<>(Arrays.asList(at(21.5), at(3), at(11)));
        // Start 12:03 rounds to 12:05; end 12:21:30 floors to 12:20 and, over a minute later, stays too.
        assertEquals(Arrays.asList(at(5), at(10), at(15), at(20), at(21.5)), controller().buildTimeline(times, 5));
        // Without a step the sorted times are the timeline.
        assertEquals(Arrays.asList(at(3), at(11), at(21.5)), controller().buildTimeline(new ArrayList<>(times), 0));
        // An end within a minute of the grid adds no frame of its own.
        assertEquals(Arrays.asList(at(0), at(5), at(10)), controller().buildTimeline(new ArrayList<>(Arrays.asList(at(0), at(10.5))), 5));
    }

    @Test
    public void roundingIsHalfUpAndFlooringDropsThePartialStep() {
        AnimationController controller = controller();
        assertEquals(at(5), controller.roundToInterval(at(2.5), 5));
        assertEquals(at(0), controller.roundToInterval(at(2.49), 5));
        assertEquals(at(0), controller.floorToInterval(at(4.99), 5));
        assertEquals(at(7.3), controller.floorToInterval(at(7.3), 0));
    }
}
