package workers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import rx.core.Worker;

/**
 * A Worker that runs its actions one after another on a thread of its own. Disposing it stops the
 * thread; ScheduledRunnable, when it disposes from that very thread, shuts the executor down
 * itself and lets the running action finish.
 */
public final class ThreadWorker extends Worker {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public volatile boolean disposed;

    @Override
    public Disposable schedule(Runnable runnable, TimeUnit timeUnit) {
        if (disposed) {
            return Disposables.disposed();
        }
        return Disposables.fromFuture(executor.submit(runnable));
    }

    @Override
    public void dispose() {
        if (!disposed) {
            disposed = true;
            executor.shutdownNow();
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
