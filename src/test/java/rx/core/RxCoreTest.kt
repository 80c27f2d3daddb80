/*
 * Exercises the scheduling and observable core. Scheduler.scheduleDirect hands an action to the
 * ThreadWorker that createWorker returns, ScheduledRunnable disposes that worker, and
 * SafeObservable.subscribe checks its observer and wraps failures thrown by subscribeActual. The
 * worker tests wait for the worker's executor to terminate, so disposal is expected to shut that
 * executor down. RxJavaPlugins is reset after each test because one test installs a global error
 * handler.
 */
package rx.core

import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import workers.ThreadWorker
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class RxCoreTest {
    @After
    fun tearDown() = RxJavaPlugins.reset()

    @Test
    fun scheduleDirectRunsTheActionOnAWorkerThreadAndDisposesTheWorker() {
        val worker = ThreadWorker()
        val scheduler = object : Scheduler() {
            override fun createWorker() = worker
        }
        var ranOn: Thread? = null
        val done = CountDownLatch(1)
        // ranOn is written on the worker thread and read only after the latch wait, and that wait
        // orders the write before the read.
        val task = scheduler.scheduleDirect { ranOn = Thread.currentThread(); done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertTrue(worker.executor.awaitTermination(5, TimeUnit.SECONDS))
        assertNotSame(Thread.currentThread(), ranOn)
        assertTrue(worker.disposed && task.isDisposed)
    }

    @Test
    fun disposingOffTheWorkersThreadDisposesTheWorker() {
        val worker = ThreadWorker()
        // A ScheduledRunnable that never ran, disposed from the test thread, still disposes its
        // worker and shuts the executor down.
        ScheduledRunnable({}, worker).dispose()
        assertTrue(worker.disposed && worker.executor.isShutdown)
    }

    @Test
    fun disposingOnItsOwnThreadShutsTheExecutorDownAndLetsTheActionFinish() {
        val worker = ThreadWorker()
        var finished = false
        val runnable = ScheduledRunnable({ Thread.sleep(100); finished = true }, worker)
        // The test only waits for termination, so the executor has to shut itself down. finished
        // being true shows the sleeping action completed and was not cut short.
        worker.schedule(runnable, TimeUnit.NANOSECONDS)
        assertTrue(worker.executor.awaitTermination(5, TimeUnit.SECONDS))
        assertTrue(finished && worker.disposed)
    }

    private fun observable(failure: Throwable) = object : SafeObservable() {
        override fun subscribeActual(observer: Observer) = throw failure
    }

    @Test
    fun subscribeRejectsANullObserverAndWrapsAFailure() {
        val observer = object : Observer {
            override fun onComplete() = Unit
            override fun onSubscribe(d: io.reactivex.disposables.Disposable) = Unit
            override fun onNext(t: Any) = Unit
            override fun onError(t: Throwable) = Unit
        }
        val nullFailure = runCatching { observable(IllegalStateException()).subscribe(null) }.exceptionOrNull()
        assertEquals("observer is null", nullFailure!!.message)

        val reported = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { reported += it }
        val cause = IllegalStateException("broken")
        val wrapped = runCatching { observable(cause).subscribe(observer) }.exceptionOrNull()
        // A failure from subscribeActual comes back as a NullPointerException caused by the
        // original, and the original is reported once to the plugin error handler. A
        // NullPointerException is rethrown as is and is not reported again.
        assertTrue(wrapped is NullPointerException)
        assertSame(cause, wrapped!!.cause)
        assertSame(cause, reported.single())

        val npe = NullPointerException("as is")
        assertSame(npe, runCatching { observable(npe).subscribe(observer) }.exceptionOrNull())
        assertFalse(reported.size > 1)
    }
}
