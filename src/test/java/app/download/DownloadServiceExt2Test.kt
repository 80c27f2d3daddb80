/*
 * Runs DownloadServiceExt2 directly under Robolectric, handing it START, PAUSE, RESUME, CANCEL and
 * RETRY intents through send, with a fresh FileServer for each test. Progress is watched through
 * the stored row, the service's downloads map, the saved film.zip and the posted notification, all
 * polled by waitUntil. Throttled tests use bytesPerPeriod to keep a transfer running long enough
 * to act on, then set it to 0 to finish.
 */
package app.download

import android.app.NotificationManager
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
import shir.film.v1.download.DownloadServiceExt2

@RunWith(RobolectricTestRunner::class)
class DownloadServiceExt2Test {
    private val server = FileServer()
    private lateinit var service: DownloadServiceExt2

    @Before
    fun setUp() {
        freshState()
        setInternet(true)
        service = Robolectric.buildService(DownloadServiceExt2::class.java).create().get()
    }

    @After
    fun tearDown() {
        service.onDestroy()
        server.close()
    }

    private fun send(action: String, url: String = server.url()) = service.send(action, url)


    /**
     * Reads the text extra of the notification posted under that id, or null when none is posted.
     */
    private fun notificationText(id: Int) = shadowOf(service.getSystemService(NotificationManager::class.java))
        .getNotification(id)?.extras?.getCharSequence("android.text")?.toString()

    /**
     * Waiting on all three conditions keeps later asserts from racing the service's last steps
     * after the row reaches 100.
     */
    private fun waitForCompletion() = waitUntil("the download to finish") {
        row(server.url())?.progress == 100 && service.downloads.isEmpty() && savedFile.exists()
    }

    @Test
    fun startDownloadsTheFileWithProgressRowAndNotification() {
        send("START")
        waitForCompletion()
        val row = row(server.url())!!
        assertEquals(server.body.size.toLong(), row.downloadedBytes)
        assertEquals(server.body.size.toLong(), row.totalBytes)
        assertEquals("complete", row.downloadSpeed)
        assertArrayEquals(server.body, savedFile.readBytes())
        assertEquals("دانلود تکمیل شد ✅", notificationText(row.notificationId))
    }

    @Test
    fun pauseHoldsTheTransferAndResumeFinishesIt() {
        // The throttled body takes about 2.5 s, so the first report arrives mid-transfer, and its
        // speed must not be negative in the row or the notification.
        server.bytesPerPeriod = 8192
        send("START")
        waitUntil("the first report") { row(server.url()) != null }
        val first = row(server.url())!!
        assertFalse(first.downloadSpeed, first.downloadSpeed.startsWith("-"))
        assertFalse(notificationText(first.notificationId)!!.contains("(-"))
        send("PAUSE")
        val task = service.downloads[server.url()]!!
        waitUntil("the paused row") { row(server.url())?.isPaused == true }
        // The task stays in the map while paused. Over 600 ms, about six periods or some 49 KB at
        // the throttled rate, neither its byte count nor the row's may move.
        val held = task.downloadedBytes
        Thread.sleep(600)
        assertEquals(held, task.downloadedBytes)
        assertEquals(held, row(server.url())!!.downloadedBytes)
        server.bytesPerPeriod = 0
        send("RESUME")
        waitForCompletion()
        assertArrayEquals(server.body, savedFile.readBytes())
    }

    @Test
    fun cancelRemovesTheRowTheFileAndTheNotification() {
        server.bytesPerPeriod = 8192
        send("START")
        waitUntil("a stored row") { row(server.url()) != null }
        val task = service.downloads[server.url()]!!
        send("CANCEL")
        waitUntil("the row to go") { row(server.url()) == null }
        assertFalse(task.file.exists())
        assertNull(shadowOf(service.getSystemService(NotificationManager::class.java)).getNotification(task.notificationId))
        assertTrue(service.downloads.isEmpty())
    }

    @Test
    fun retryStartsAgainFromZero() {
        send("START")
        waitForCompletion()
        // Deleting the saved copy makes waitForCompletion wait for a second one. Both requests
        // carrying no Range shows RETRY downloads from byte 0.
        savedFile.delete()
        send("RETRY")
        waitForCompletion()
        assertEquals(listOf<String?>(null, null), server.ranges)
    }

    @Test
    fun resumeRestartsAStoredRowWithNoTask() {
        // A paused row at 50 % with no bytes and no task in the service: RESUME has to start it
        // from the row alone.
        runBlocking { dao().upsertDownload(DownloadEntity(5, 5, "film.zip", server.url(), 50, true, 0, 0, "")) }
        send("RESUME")
        waitForCompletion()
        assertArrayEquals(server.body, savedFile.readBytes())
    }

    @Test
    fun aPlain200ToAResumeStartsOver() {
        // A 50,000-byte partial file with its paused row makes START resume. The server then
        // answers 200 with the whole body, and the saved file must be just those 200,000 bytes,
        // with nothing appended to the cached ones.
        partialDownload(server, 50_000, storedBytes = 50_000)
        server.ignoreRange = true
        send("START")
        waitForCompletion()
        assertArrayEquals(server.body, savedFile.readBytes())
    }

    @Test
    fun aLengthOver2GbIsKept() {
        // 3,000,000,000 is above Int.MAX_VALUE, 2,147,483,647, so it has to be read and stored as
        // a Long to come back unchanged.
        server.declaredLength = 3_000_000_000
        send("START")
        waitUntil("a stored row") { row(server.url()) != null }
        assertEquals(3_000_000_000, row(server.url())!!.totalBytes)
    }

    @Test
    fun failedSavesFallBackToTheAppFolder() =
        checkFailedSavesFallBack(server, { send("START") }) { DownloadServiceExt2.saveFileWithMediaStore(service, "film.mp4", it) }

    @Test
    fun aFailingAddressShowsTheFailureToast() {
        send("START", server.url("/missing"))
        waitUntil("the toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Download failed: Server returned HTTP 404", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun lostNetworkPausesWithAToastAndResumeFinishes() {
        server.bytesPerPeriod = 8192
        send("START")
        waitUntil("some progress") { (row(server.url())?.downloadedBytes ?: 0) > 0 }
        setInternet(false)
        waitUntil("the toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("اتصال اینترنت قطع شد. دانلود به حالت مکث درآمد.", ShadowToast.getTextOfLatestToast())
        // Unlike PAUSE, a lost network leaves no task in the map; only the paused row carries the
        // download on to RESUME.
        waitUntil("the paused row") { row(server.url())?.isPaused == true && service.downloads.isEmpty() }
        setInternet(true)
        server.bytesPerPeriod = 0
        send("RESUME")
        waitForCompletion()
        assertArrayEquals(server.body, savedFile.readBytes())
    }

    @Test
    fun aNewServiceRestartsAnUnpausedUnfinishedRow() {
        // An unpaused 30 % row in the table is picked up by a newly created service with no intent
        // sent.
        runBlocking { dao().upsertDownload(DownloadEntity(5, 5, "film.zip", server.url(), 30, false, 0, 0, "")) }
        service.onDestroy()
        service = Robolectric.buildService(DownloadServiceExt2::class.java).create().get()
        waitForCompletion()
        assertArrayEquals(server.body, savedFile.readBytes())
    }
}
