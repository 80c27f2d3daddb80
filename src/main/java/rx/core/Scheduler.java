/*
 * Runs a single action on a fresh worker for each call. scheduleDirect wraps the action in a
 * ScheduledRunnable, schedules it with a nanosecond unit, and returns the wrapper. Disposing that
 * wrapper disposes that worker.
 */
package rx.core;


import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

public abstract class Scheduler {
    static {
        // Reads the drift tolerance property; the result is not kept.
        TimeUnit.MINUTES.toNanos(Long.getLong("rx2.scheduler.drift-tolerance", 15L));
    }

    public abstract Worker createWorker();

    public Disposable scheduleDirect(Runnable action) {
        return scheduleDirectWithUnit(action, TimeUnit.NANOSECONDS);
    }

    public Disposable scheduleDirectWithUnit(Runnable action, TimeUnit timeUnit) {
        Worker worker = createWorker();
        ScheduledRunnable sr = new ScheduledRunnable(action, worker);
        worker.schedule(sr, timeUnit);
        return sr;
    }

}
