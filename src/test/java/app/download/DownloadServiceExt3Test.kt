/*
 * Runs DownloadServiceExt3 under Robolectric with the send helper and a fresh FileServer. The
 * downloads tested here go through film.zip.partial in the external cache before the finished copy
 * reaches the shared Downloads folder. Several tests pause a throttled transfer, destroy the
 * service and build a new one. The server's Range log then shows whether the next request resumes
 * or starts again.
 */
package app.download

import android.app.NotificationManager
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shir.film.v1.download.DownloadServiceExt3
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadServiceExt3Test {
    private val server = FileServer()
    private lateinit var service: DownloadServiceExt3

    @Before
    fun setUp() {
        freshState()
        setInternet(true)
        service = Robolectric.buildService(DownloadServiceExt3::class.java).create().get()
        // The on-create restore has read the (empty) table before a test stores rows of its own.
        runBlocking { service.scope.coroutineContext.job.children.toList().joinAll() }
    }

    @After
    fun tearDown() {
        service.onDestroy()
        server.close()
    }

    private fun send(action: String, url: String = server.url()) = service.send(action, url)

    /**
     * The partial file of send's film.zip. It outlives a pause and a destroyed service, but not a
     * finished save.
     */
    private val partFile get() = File(service.externalCacheDir, "film.zip.partial")

    private fun waitForCompletion() = waitUntil("the download to finish") {
        row(server.url())?.progress == 100 && service.activeDownloads.isEmpty() && savedFile.exists()
    }

    /**
     * The map holds the task as soon as onStartCommand returns, so it is taken before any bytes
     * arrive. Throttling leaves about 2.5 s in which to pause.
     */
    private fun startThrottledAndPause(): DownloadTask2 {
        server.bytesPerPeriod = 8192
        send("START")
        val task = service.activeDownloads[server.url()]!!
        waitUntil("a stored row") { row(server.url()) != null }
        send("PAUSE")
        waitUntil("the paused row") { row(server.url())?.isPaused == true }
        return task
    }

    @Test
    fun startSavesTheFileThroughThePartialFile() {
        send("START")
        waitForCompletion()
        assertArrayEquals(server.body, savedFile.readBytes())
        assertFalse(partFile.exists())
        assertEquals(server.body.size.toLong(), row(server.url())!!.downloadedBytes)
    }

    @Test
    fun pauseThenResumeFinishes() {
        val task = startThrottledAndPause()
        // Paused, the task keeps its partial file, and its byte count stays put over 600 ms.
        assertTrue(partFile.exists())
        val held = task.bytesDownloaded
        Thread.sleep(600)
        assertEquals(held, task.bytesDownloaded)
        server.bytesPerPeriod = 0
        send("RESUME")
        waitForCompletion()
        assertArrayEquals(server.body, savedFile.readBytes())
    }

    @Test
    fun savingAPausedTasksStateKeepsItPausedWithItsBytes() {
        val task = startThrottledAndPause()
        // Saving a paused task's state must neither mark the row running nor store other bytes
        // than the task's.
        runBlocking { SaveDownloadStateCoroutine(service, task) }
        assertTrue(row(server.url())!!.isPaused)
        assertEquals(task.bytesDownloaded, row(server.url())!!.downloadedBytes)
    }

    @Test
    fun aLengthOver2GbIsKept() {
        server.declaredLength = 3_000_000_000
        server.bytesPerPeriod = 8192
        send("START")
        waitUntil("a stored row") { row(server.url()) != null }
        assertEquals(3_000_000_000, row(server.url())!!.totalBytes)
    }

    @Test
    fun aNewServiceResumesAPausedRowFromTheSavedBytes() {
        startThrottledAndPause()
        service.onDestroy()
        server.bytesPerPeriod = 0
        service = Robolectric.buildService(DownloadServiceExt3::class.java).create().get()
        send("RESUME")
        waitForCompletion()
        // The second request names a start byte above 0, so the new service carried on from the
        // bytes the old one had saved.
        assertTrue(server.ranges[1]!!.removePrefix("bytes=").removeSuffix("-").toInt() > 0)
        assertArrayEquals(server.body, savedFile.readBytes())
    }

    @Test
    fun aNewServiceRestartsAnUnpausedUnfinishedRow() {
        runBlocking { dao().upsertDownload(DownloadEntity(5, 5, "film.zip", server.url(), 30, false, 0, 0, "")) }
        service.onDestroy()
        service = Robolectric.buildService(DownloadServiceExt3::class.java).create().get()
        waitForCompletion()
        assertArrayEquals(server.body, savedFile.readBytes())
    }

    @Test
    fun cancelDeletesThePartialFileTheRowAndTheNotification() {
        val task = startThrottledAndPause()
        send("CANCEL")
        // The row goes before the partial file is deleted.
        waitUntil("the row and the partial file to go") { row(server.url()) == null && !partFile.exists() }
        assertNull(shadowOf(service.getSystemService(NotificationManager::class.java)).getNotification(task.notificationId))
    }

    @Test
    fun retryAfterAStopStartsFromZero() {
        startThrottledAndPause()
        service.onDestroy()
        // The partial file is still there after the stop, yet RETRY's last request carries no
        // Range, so it starts from byte 0.
        assertTrue(partFile.exists())
        server.bytesPerPeriod = 0
        service = Robolectric.buildService(DownloadServiceExt3::class.java).create().get()
        send("RETRY")
        waitForCompletion()
        assertEquals(null, server.ranges.last())
        assertArrayEquals(server.body, savedFile.readBytes())
    }

    @Test
    fun aConnectionResetIsRetriedWithARangeFromTheBytesSoFar() {
        // The first answer is reset after 50,000 body bytes. Exactly two requests are expected,
        // the second asking for the rest from the byte count the service had reached.
        server.resetAfter = 50_000
        send("START")
        waitForCompletion()
        assertEquals(2, server.ranges.size)
        assertNull(server.ranges[0])
        assertTrue(server.ranges[1]!!.matches(Regex("bytes=\\d+-")))
        assertArrayEquals(server.body, savedFile.readBytes())
    }

    @Test
    fun aNotFoundAddressIsNotRetriedAndShowsTheFailureToast() {
        val missing = server.url("/missing")
        // The row is stored after setUp's restore, so only START starts it. A single miss in the
        // log means the 404 is not tried again, and the row ends paused.
        runBlocking { dao().upsertDownload(DownloadEntity(7, 7, "film.zip", missing, 10, false, 0, 0, "")) }
        send("START", missing)
        waitUntil("the toast") { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("دانلود ناموفق: "))
        waitUntil("the paused row") { row(missing)?.isPaused == true }
        assertEquals(listOf("/missing"), server.misses)
    }
}
