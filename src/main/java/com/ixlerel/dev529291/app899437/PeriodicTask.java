package com.ixlerel.dev529291.app899437;

import android.os.Handler;

/**
 * Schedules periodic execution of a {@code task} on a {@link Handler}.
 */
public final class PeriodicTask {

    Runnable task;
    Runnable tickTask;
    Handler handler;
    int interval = 500; // in ms

    private boolean running;

    /**
     * @param callback A callback that is executed on every tick.
     */
    public PeriodicTask(final Runnable callback) {
        task = callback;

        tickTask = new Runnable() {
            @Override
            public final void run() {
                // A null task ends the chain, because nothing is reposted.
                if (task == null)
                    return;
                task.run();
                // Reposting after the run spaces ticks interval ms apart, measured from each run's
                // end.
                handler.postDelayed(tickTask, interval);
            }
        };

        // A no-arg Handler binds to this thread's Looper, so construct on a Looper thread.
        handler = new Handler();
    }

    /**
     * Starts periodic execution. Will be kept alive / ticking until {@link PeriodicTask#stop()}.
     */
    public final void start() {
        // Prevents a second, parallel tick chain. The first tick comes after interval, not at
        // once.
        if (running)
            return;
        handler.postDelayed(tickTask, interval);
        running = true;
    }

    /**
     * Disables the periodic execution of the task.
     */
    public final void stop() {
        handler.removeCallbacks(tickTask);
        running = false;
    }
}
