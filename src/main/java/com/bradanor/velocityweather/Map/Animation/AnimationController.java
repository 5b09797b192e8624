/*
 * Plays a set of Animation objects along one shared timeline, using a state machine of STOPPED,
 * PREPARE, PLAYING and PAUSED. Starting from STOPPED fetches animations from the data source. A
 * TimelineBuildTask then gathers every animation's times in the background and builds an evenly
 * spaced timeline, after which a FrameLoadTask has each animation load its frames. A Handler loop
 * calls advance repeatedly and shows the frame at the current progress once every animation has
 * it. Progress is a 0–100 percentage mapped onto timeline indices, and it is shared between the
 * loop and the tasks' main-thread callbacks.
 */
package com.bradanor.velocityweather.Map.Animation;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.bradanor.velocityweather.Utilities.Duration;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public class AnimationController {
    private final AnimationControllerDataSource dataSource;
    private final AnimationControllerListener listener;
    /**
     * Values for state. Only the constructor and setState assign it.
     */
    public static final int PLAYING = 0;
    public static final int PAUSED = 1;
    public static final int STOPPED = 2;
    public static final int PREPARE = 3;

    /**
     * Delay in milliseconds between advance calls. dwellPeriod is the longer wait after the last
     * frame before looping back to the start.
     */
    public long animationStep = 100;
    public long dwellPeriod = 1000;


    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the controller must be
     * built on a thread that has one, and advance runs there.
     */
    private Handler handler;
    /**
     * One worker thread, so at most one FrameLoadTask runs at a time.
     */
    private ThreadPoolExecutor executor;
    private List<Animation> animations;
    private Runnable advanceRunnable;
    private List<Date> timeInstances;
    /**
     * A percentage from 0 to 100, not a frame index.
     */
    private int progress;
    private int state;
    /**
     * Non-null while a timeline is being built. advance keeps polling and loadFrames returns early
     * while it is set.
     */
    private TimelineBuildTask timelineTask;
    private FrameLoadTask frameLoadTask;

    public AnimationController(@NonNull AnimationControllerDataSource dataSource, @NonNull AnimationControllerListener listener) {
        super();
        this.timeInstances = new ArrayList<>();
        this.progress = 0;
        this.handler = new Handler();
        this.executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        this.state = STOPPED;
        this.animations = new ArrayList<>();
        this.dataSource = Preconditions.checkNotNull(dataSource, "mDataSource cannot be null");
        this.listener = Preconditions.checkNotNull(listener, "mListener cannot be null");
        // Kept as one instance so that removeCallbacks in cancelAdvance can find it.
        this.advanceRunnable = new Runnable() {
            @Override
            public void run() {
                advance();
            }
        };
    }

    /**
     * With 11 instances and progress 50 this gives round(0.5 * 10) = 5. On an empty timeline the
     * factor is -1, so the index is 0 or -1 and any lookup throws.
     */
    private int currentFrameIndex() {
        return Math.round((progress / 100f) * (timeInstances.size()-1));
    }

    public void setAnimationProgress(@IntRange(from=0, to=100) int p) {
        // Pausing first stops the loop, so it cannot move progress away from the chosen point.
        pauseAnimation();
        progress = p;
        int frameNumber = currentFrameIndex();
        try {
            // Throws on an empty timeline, for example after a stop. The exception is only logged.
            Date animationTime = timeInstances.get(frameNumber);
            updateAnimations(animationTime);
            listener.onAnimationProgressChanged(this, animationTime, progress);
        } catch (IndexOutOfBoundsException e) {
            Log.e(e.getMessage());
        }
    }

    public void startAnimation() {
        Log.v("startAnimation");
        // Determine whether we need to re-prepare
        if (state == STOPPED) {
            setState(PREPARE);
        } else {
            setState(PLAYING);
        }
    }

    public void stopAnimation() {
        Log.v("stopAnimation");
        if (state != STOPPED) {
            setState(STOPPED);
        }
    }

    public void pauseAnimation() {
        Log.v("pauseAnimation");
        if (state == PLAYING) {
            setState(PAUSED);
        }
    }

    public int getAnimationState() {
        return state;
    }


    private void setState(int animationState) {
        // Repeating the current state does nothing, so start, stop and pause can be called again
        // without side effects.
        if (animationState == state ) {
            return;
        }
        Log.v("setAnimationState = " + animationState);
        state = animationState;

        switch (state) {
            case PLAYING:
                scheduleAdvance();
                listener.onAnimationStart(this);
                break;
            case PAUSED:
                cancelAdvance();
                break;
            case STOPPED:
                cancelAdvance();
                // Stopping discards the timeline, so the next start has to prepare again.
                progress = 0;
                timeInstances.clear();

                for (Animation a : animations) {
                    a.cancelAnimation();
                }

                listener.onAnimationProgressChanged(this, new Date(), 0);
                listener.onAnimationStop(this);
                break;
            case PREPARE:
                listener.onAnimationPrepare(this);
                // prepareFrames only starts the background build, so PLAYING is entered at once
                // and advance waits for the timeline.
                prepareFrames();
                setState(PLAYING);
                break;
        }
    }

    private void advance() {
        // Check to see if animations have been prepared and are ready to be advanced
        if (CollectionUtils.isEmpty(timeInstances) || CollectionUtils.isEmpty(animations) || timelineTask != null) {
            // Not ready yet, check back again after a step
            handler.postDelayed(advanceRunnable, animationStep);
            return;
        }

        // Holds the index to show, and becomes the next index once every animation has that frame.
        int newProgress = currentFrameIndex();
        Date time = timeInstances.get(newProgress);
        boolean allFramesExist = true;
        for (Animation animation : animations) {
            if (animation.isFrameExist(time)) {
                animation.updateFrame(time);
            } else {
                allFramesExist = false;
            }
        }

        // If any animation lacks the frame, the index stays put and the same time is retried after
        // animationStep. For example, with 11 instances at index 5 the next index is 6, and
        // progress becomes round(600 / 10) = 60.
        if (allFramesExist) {
            newProgress += 1;

            listener.onAnimationProgressChanged(this, time, progress);
        }

        // Past the last index the loop wraps to 0 and waits dwellPeriod, so the last frame stays
        // on screen longer.
        if (newProgress > timeInstances.size()-1) {
            progress = 0;
            handler.postDelayed((advanceRunnable), dwellPeriod);
        } else {
            progress = Math.round((float) (newProgress * 100) / (timeInstances.size() - 1));
            handler.postDelayed((advanceRunnable), animationStep);
        }
    }

    private void scheduleAdvance() {
        handler.post(advanceRunnable);
    }

    private void cancelAdvance() {
        handler.removeCallbacks(advanceRunnable);
    }

    private void updateAnimations(Date time) {
        for (Animation animation : animations) {
            animation.updateFrame(time);
        }
    }

    /**
     * Largest timestep in minutes, never below 1, with DependedAnimation instances skipped.
     * Timesteps of 5 and 10 give 10.
     */
    private float maxTimestep() {
        float maxStep = 1;
        for (Animation animation : animations) {
            if (!(animation instanceof DependedAnimation)) {
                if (animation.getTimestep() > maxStep) {
                    maxStep = animation.getTimestep();
                }
            }
        }
        return maxStep;
    }

    private void prepareFrames() {
        Log.v("prepareFrames");
        timeInstances.clear();
        if (timelineTask != null) {
            // cancel(true) interrupts the old task's wait. A cancelled AsyncTask skips
            // onPostExecute, so its result is dropped.
            timelineTask.cancel(true);
        }
        animations = dataSource.getAnimations(this);

        for (Animation animation : animations) {
            animation.prepareAnimation();
        }

        timelineTask = (TimelineBuildTask) new TimelineBuildTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadFrames(List<Date> timeInstances) {
        // onPostExecute clears timelineTask before calling this, or this would return here.
        if (timelineTask != null || timeInstances == null || timeInstances.isEmpty()) {
            return;
        }

        Log.v("loadFrames");
        // Drops frame loads still queued and cancels the running one, so only the newest
        // timeline's frames load.
        executor.getQueue().clear();

        if (frameLoadTask != null) {
            frameLoadTask.cancel(true);
        }
        listener.onAnimationLoadingStart(this);

        for (Animation animation : animations) {
            animation.startAnimation();
        }

        frameLoadTask = new FrameLoadTask();
        frameLoadTask.executeOnExecutor(executor);
    }

    /**
     * Sorts the given list in place and returns it unchanged when timestep is 0. Otherwise it
     * steps every timestep minutes from the rounded earliest time to the floored latest time. With
     * timestep 10, instances 12:04 and 12:57 give 12:00, 12:10 … 12:50, followed by 12:57 itself
     * when the check below passes.
     */
    List<Date> buildTimeline(@NonNull @Size(min = 1) List<Date> timeInstances, float timestep) {
        Preconditions.checkNotNullOrEmpty(timeInstances, "timeInstances cannot be empty");

        // First we'll sort our instances
        Collections.sort(timeInstances, AnimationController::compareDates);

        // Don't rebuild timeline if there's no timestep
        if (timestep == 0f) {
            return timeInstances;
        }

        // Find start and end dates;
        Date start = timeInstances.get(0);
        Date end = timeInstances.get(timeInstances.size() -1);

        // Round start date to the timestep interval
        start = roundToInterval(start, (int)timestep);

        // Floor the latest instance to the timestep interval
        Date newStart = floorToInterval(end, (int)timestep);
        List<Date> timeline = new ArrayList<>();
        if (Duration.between(end, newStart) > 1 * 60 * 1000) {
            timeline.add(end);
        }

        // Walks back from the floored end until a step falls before the rounded start. The reverse
        // afterwards puts the list in ascending order.
        int count = 0;
        while (true) {
            Date time = new Date(newStart.getTime() - (long)(count * timestep * 60 * 1000));
            if (time.compareTo(start) < 0) {
                break;
            }
            timeline.add(time);
            count++;
        }


        Collections.reverse(timeline);
        Log.v("rebuildTimeline - " + timeline.toString() );
        return timeline;
    }

    private static int compareDates(Date date, Date date1) {
        return date.compareTo(date1);
    }

    /**
     * Rounds to the nearest interval multiple counted from the epoch, with halves rounding up. For
     * 10 minutes, a 6-minute remainder reaches the 5-minute half, so 4 minutes are added, while a
     * 3-minute remainder is subtracted.
     */
    Date roundToInterval(Date date, int minutesInterval) {
        if (minutesInterval == 0) {
            return date;
        }
        long interval = minutesInterval * 60 * 1000;
        final long oldTime = date.getTime();
        final long halfInterval = (long)(interval * 0.5);
        final long partialInterval = oldTime % interval;
        long timeResult;
        if (partialInterval >= halfInterval){
            timeResult = oldTime + (interval - partialInterval);
        } else{
            timeResult = oldTime - partialInterval;
        }
        return new Date(timeResult);
    }

    /**
     * Drops the remainder past the last whole interval from the epoch, so 12:57 UTC with 10
     * minutes becomes 12:50.
     */
    Date floorToInterval(Date date, int minutesInterval) {
        if (minutesInterval == 0) {
            return date;
        }
        long interval = minutesInterval * 60 * 1000;
        final long oldTime = date.getTime();
        final long partialInterval = oldTime % interval;
        long timeResult = oldTime - partialInterval;

        return new Date(timeResult);
    }

    private class TimelineBuildTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            // Each callback releases one count, whether it succeeds or fails, so the wait ends
            // once every animation has answered.
            CountDownLatch latch = new CountDownLatch(animations.size());
            final List<Date> animationTimes = Collections.synchronizedList(new ArrayList<>());

            for (Animation animation : animations) {
                animation.loadInstances(new Animation.AnimationInstancesCallback() {
                    @Override
                    public void onInstancesLoaded(Animation animation, @NonNull List<Date> timeInstances) {
                        // The callbacks may run on other threads, so this list is
                        // synchronized.
                        animationTimes.addAll(timeInstances);
                        latch.countDown();
                    }

                    @Override
                    public void onFailure() {
                        latch.countDown();
                    }
                });
            }

            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(isCancelled()) {
                return null;
            }

            return animationTimes;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            timelineTask = null;
            List<Date> animationTimes = (List<Date>) o;

            // Stops when the controller stopped during the build or when no animation reported any
            // time.
            if (state == STOPPED || !CollectionUtils.notEmpty(animationTimes)) {
                stopAnimation();
                return;
            }

            float maxStep = maxTimestep();
            timeInstances = buildTimeline(animationTimes, maxStep);
            if (!timeInstances.isEmpty()) {
                AnimationController.this.loadFrames(timeInstances);
            }
        }
    }

    /**
     * Has each animation load frames for the timeline and waits in the background until every
     * expected frame is reported, publishing a running count.
     */
    private class FrameLoadTask extends AsyncTask {
        /**
         * completedCount counts reported frames across all animations, totalCount sums the counts
         * returned by prepareFrames, and postedCount counts animations whose prepareFrames call
         * has returned.
         */
        AtomicInteger completedCount = new AtomicInteger(0);
        AtomicInteger totalCount = new AtomicInteger(0);
        AtomicInteger postedCount = new AtomicInteger(0);

        @Override
        protected Void doInBackground(Object[] objects) {
            final CountDownLatch latch = new CountDownLatch(1);
            final int animationCount = animations.size();

            for (Animation animation : animations) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Pass the number of frames being loaded to our total count;
                        totalCount.addAndGet(animation.prepareFrames(timeInstances, this::reportFrame));
                        // Also checked here because frames may be reported before this animation's
                        // count is added, or it may expect none at all.
                        if (postedCount.incrementAndGet() == animationCount && completedCount.get() == totalCount.get()) {
                            latch.countDown();
                        }
                    }

                    // Ignores its per-animation arguments and uses the shared counters instead.
                    private void reportFrame(Animation animation, int animationCompletedCount, int animationTotalCount) {
                        if (!FrameLoadTask.this.isCancelled()) {

                            publishProgress(new Integer[]{completedCount.incrementAndGet(), totalCount.get()});

                            // The total grows as each animation posts its count, so the latch is
                            // released only once every animation has posted its count.
                            if (postedCount.get() == animationCount && completedCount.get() == totalCount.get()) {
                                latch.countDown();
                            }
                        } else {
                            // A cancelled task still releases the latch, so the background thread
                            // can finish.
                            latch.countDown();
                        }
                    }
                });
            }

            try {
                latch.await();
            } catch (InterruptedException ignored) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            onFramesLoaded((Void)o);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            onFrameProgress((Integer[])values);
        }

        /**
         * Runs on the main thread. A paused controller redraws the current frame, since the loop
         * is not running to do it.
         */
        protected void onFramesLoaded(Void aVoid) {
            frameLoadTask = null;

            listener.onAnimationLoadingFinish(AnimationController.this);
            if (state == PAUSED) {
                AnimationController.this.updateAnimations(timeInstances.get(currentFrameIndex()));
            }
        }

        /**
         * values[1] is the total known so far, which can still grow as animations post their
         * counts.
         */
        protected void onFrameProgress(Integer... values) {
            listener.onAnimationLoadingProgressChanged(AnimationController.this, values[0], values[1]);
        }
    }
}
