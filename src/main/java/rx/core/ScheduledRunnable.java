/*
 * Wraps one action for a Worker and ties the worker's lifetime to it. run records the executing
 * thread, runs the action, and disposes the worker afterwards even if the action throws.
 */
package rx.core;


import io.reactivex.disposables.Disposable;
import workers.ThreadWorker;

public final class ScheduledRunnable implements Disposable, Runnable {
    public final Runnable action;
    public final Worker worker;
    public Thread runner;

    public ScheduledRunnable(Runnable action, Worker worker) {
        this.action = action;
        this.worker = worker;
    }

    @Override
    public final void run() {
        this.runner = Thread.currentThread();
        try {
            this.action.run();
        } finally {
            dispose();
            this.runner = null;
        }
    }

    @Override
    public final void dispose() {
        // When run's finally block calls this on a ThreadWorker, the executor is shut down
        // directly rather than through worker.dispose. shutdown does not interrupt the task that
        // is still finishing.
        if (this.runner != Thread.currentThread() || !(this.worker instanceof ThreadWorker)) {
            this.worker.dispose();
        } else {
            // On the worker's own thread: shut its executor down once.
            ThreadWorker executor = (ThreadWorker) this.worker;
            if (!executor.disposed) {
                executor.disposed = true;
                executor.executor.shutdown();
            }
        }
    }

    /** Disposed with its worker. */
    @Override
    public final boolean isDisposed() {
        return this.worker.isDisposed();
    }
}
