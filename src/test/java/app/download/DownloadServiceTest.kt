/*
 * Runs DownloadService under Robolectric against a fresh FileServer, sending intents through send
 * and checking the saved film.zip, the stored row and the notification. Here a resume after PAUSE
 * fetches the file from byte 0. START on a cached partial film.zip asks only for the remaining
 * bytes.
 */
package app.download

import android.app.NotificationManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shir.film.v1.download.DownloadService

@RunWith(RobolectricTestRunner::class)
class DownloadServiceTest {
    private val server = FileServer()
    private lateinit var service: DownloadService

    @Before
    fun setUp() {
        freshState()
        service = Robolectric.buildService(DownloadService::class.java).create().get()
    }

    @After
    fun tearDown() {
        service.onDestroy()
        server.close()
    }

    private fun send(action: String, url: String = server.url()) = service.send(action, url)


    private fun notificationText(id: Int) = shadowOf(service.getSystemService(NotificationManager::class.java))
        .getNotification(id)?.extras?.getCharSequence("android.text")?.toString()

    /**
     * Waits for the saved file to reach the body's full length, so a file still being written does
     * not count as done.
     */
    private fun waitForCompletion() = waitUntil("the download to finish") {
        row(server.url())?.progress == 100 && savedFile.length() == server.body.size.toLong()
    }

    @Test
    fun startDownloadsAndSavesTheFileWithTheCompletedNotification() {
        send("START")
        waitForCompletion()
        assertArrayEquals(server.body, savedFile.readBytes())
        waitUntil("the completed notification") { notificationText(row(server.url())!!.notificationId) == "دانلود تکمیل شد ✅" }
    }

    @Test
    fun pauseMarksTheRowPausedAndResumeDownloadsAgainFromZero() {
        server.bytesPerPeriod = 8192
        send("START")
        waitUntil("a stored row") { row(server.url()) != null }
        send("PAUSE")
        waitUntil("the paused row") { row(server.url())?.isPaused == true }
        val paused = row(server.url())!!
        // After the pause, the notification text still starts with the row's progress, such as
        // "25%" for a row at 25.
        assertEquals("${paused.progress}% در حال دانلود...", notificationText(paused.notificationId))
        // The row's byte count must stay put for 500 ms, five throttle periods.
        Thread.sleep(500)
        assertEquals(paused.downloadedBytes, row(server.url())!!.downloadedBytes)
        server.bytesPerPeriod = 0
        send("RESUME")
        waitForCompletion()
        // Both requests carry no Range: the resume starts over.
        assertEquals(listOf<String?>(null, null), server.ranges)
        assertArrayEquals(server.body, savedFile.readBytes())
    }

    @Test
    fun aNewServiceRestartsAnUnpausedUnfinishedRow() {
        runBlocking { dao().upsertDownload(DownloadEntity(5, 5, "film.zip", server.url(), 30, false, 0, 0, "")) }
        service.onDestroy()
        service = Robolectric.buildService(DownloadService::class.java).create().get()
        waitForCompletion()
        assertArrayEquals(server.body, savedFile.readBytes())
    }

    @Test
    fun resumeStartsFromThePartialFileAndAPlain200StartsOver() {
        // The stored row lags the file by the bytes written since its last update.
        partialDownload(server, 50_000, storedBytes = 40_000)
        send("START")
        waitForCompletion()
        // The Range start, 50000, is the partial file's length, not the 40,000 bytes in the row.
        assertEquals("bytes=50000-", server.ranges.last())
        assertArrayEquals(server.body, savedFile.readBytes())

        savedFile.delete()
        partialDownload(server, 50_000, storedBytes = 50_000)
        // With Range ignored, the server answers 200 and the whole body, which must replace the
        // 50,000 cached bytes rather than follow them.
        server.ignoreRange = true
        send("START")
        waitForCompletion()
        assertArrayEquals(server.body, savedFile.readBytes())
    }

    @Test
    fun aBodyOfUnknownLengthIsSavedWhole() {
        // -1 sends no Content-Length, so the body's end is known only when the connection closes.
        server.declaredLength = -1
        send("START")
        waitForCompletion()
        assertArrayEquals(server.body, savedFile.readBytes())
    }

    @Test
    fun failedSavesFallBackToTheAppFolder() =
        checkFailedSavesFallBack(server, { send("START") }) { DownloadService.saveFile(service, "film.mp4", it) }

    @Test
    fun aFailingAddressShowsTheFailureToast() {
        send("START", server.url("/missing"))
        waitUntil("the toast") { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download failed: Unexpected code"))
    }
}
