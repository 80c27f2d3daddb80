/*
 * Drives DownloadActivity under Robolectric against rows stored through the shared DAO, checking
 * what each row shows and what its buttons and popup menu do. Each test starts from freshState
 * with two rows, one running at 40 % and one complete, and waits until both are bound. Clicks only
 * record the intent the activity starts. The first test hands those intents to a live
 * DownloadServiceExt2 by hand, so the list can be watched following a download from FileServer.
 */
package app.download

import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPopupMenu
import shir.film.v1.R
import shir.film.v1.download.DownloadActivity
import shir.film.v1.download.DownloadServiceExt2
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadActivityTest {
    private val running = DownloadEntity(1, 1, "film.mp4", "http://127.0.0.1/a", 40, false, 2 * 1048576L, 5 * 1048576L, "512 KB/s")
    private val done = DownloadEntity(2, 2, "clip.srt", "http://127.0.0.1/b", 100, false, 1048576L, 1048576L, "complete")
    private lateinit var activity: DownloadActivity

    @Before
    fun setUp() {
        freshState()
        runBlocking {
            dao().upsertDownload(running)
            dao().upsertDownload(done)
        }
        activity = Robolectric.buildActivity(DownloadActivity::class.java).setup().get()
        // With no item animator, a removed row leaves the RecyclerView's children at once, so
        // childCount checks need not wait out an animation.
        activity.findViewById<RecyclerView>(R.id.recyclerDownloads).itemAnimator = null
        // Robolectric keeps external storage and the public Downloads folder apart; a device nests them.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        // The rows reach the list only after the main looper runs, which waitUntil does until both
        // are bound.
        waitUntil("two rows") { list().childCount == 2 }
    }

    /**
     * Measuring and laying out at a fixed 1080 by 2000 on each call makes the RecyclerView bind
     * its current rows before childCount or getChildAt are read.
     */
    private fun list() = activity.findViewById<RecyclerView>(R.id.recyclerDownloads).also { it.measure(0, 0); it.layout(0, 0, 1080, 2000) }

    private fun row(i: Int) = list().getChildAt(i)

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun sent(): Intent = shadowOf(activity).nextStartedService

    /**
     * Opens the row's popup through its more-options button, then calls the popup's listener with
     * the chosen item, as a tap on that item would.
     */
    private fun menu(index: Int, item: Int) {
        row(index).findViewById<View>(R.id.btnMoreOptions).performClick()
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }

    @Test
    fun pauseResumeAndDownloadAgainRunThroughTheService() {
        // This test wants a single row made by the service itself, so the two seeded rows go
        // first.
        runBlocking { listOf(running, done).forEach { dao().deleteDownload(it.fileUrl) } }
        waitUntil("an empty list") { list().childCount == 0 }
        setInternet(true)
        // At 8192 bytes every 100 ms, the 200,000-byte body takes about 25 periods, some 2.5 s,
        // which leaves time to pause mid-transfer.
        val server = FileServer().apply { bytesPerPeriod = 8192 }
        val service = Robolectric.buildService(DownloadServiceExt2::class.java).create().get()
        // Passes the intent the activity last started on to the live service, since Robolectric
        // only records it.
        fun handOn() = service.onStartCommand(sent(), 0, 1)
        try {
            service.send("START", server.url())
            waitUntil("the running row") { list().childCount == 1 && text(row(0), R.id.btnPauseResume) == "Pause" }
            assertFalse(text(row(0), R.id.tvProgress).contains("-"))
            row(0).findViewById<Button>(R.id.btnPauseResume).performClick()
            handOn()
            waitUntil("the paused row") { text(row(0), R.id.btnPauseResume) == "Resume" }
            assertTrue(text(row(0), R.id.tvProgress).endsWith("% Paused"))
            assertTrue(row(server.url())!!.isPaused)

            server.bytesPerPeriod = 0
            row(0).findViewById<Button>(R.id.btnPauseResume).performClick()
            handOn()
            // Waits for all three: the row complete, the service's task dropped, and film.zip (the
            // name send gives) saved in the shared Downloads folder.
            waitUntil("the completed row") { text(row(0), R.id.tvProgress) == "100% Completed" && service.downloads.isEmpty() && savedFile.exists() }
            assertArrayEquals(server.body, savedFile.readBytes())

            menu(0, R.id.action_redownload)
            handOn()
            // Exactly two requests are expected in all, START's and the redownload's, so the pause
            // and resume made none. The null Range at index 1 shows the redownload starts from
            // byte 0.
            waitUntil("a new request run to 100 %") { server.ranges.size == 2 && row(server.url())?.progress == 100 && service.downloads.isEmpty() }
            assertEquals(null, server.ranges[1])
        } finally {
            service.onDestroy()
            server.close()
        }
    }

    @Test
    fun listsTheRowsAndItsButtonsDriveTheService() {
        val first = row(0)
        assertEquals("film.mp4", text(first, R.id.tvFileName))
        // The size line adds the time left: 3 MB remain at 512 KB/s, and 3072 / 512 gives 6
        // seconds.
        assertEquals("2 MB/5 MB - 6sec", text(first, R.id.tvFileSize))
        assertEquals("40% 512 KB/s", text(first, R.id.tvProgress))
        assertEquals("Pause", text(first, R.id.btnPauseResume))
        assertEquals("100% Completed", text(row(1), R.id.tvProgress))
        assertEquals("View File", text(row(1), R.id.btnPauseResume))

        // No service runs in this test, so each click is checked only through the intent it
        // records: its action, target class and the row's URL.
        first.findViewById<Button>(R.id.btnPauseResume).performClick()
        val pause = sent()
        assertEquals("PAUSE", pause.action)
        assertEquals(DownloadServiceExt2::class.java.name, pause.component!!.className)
        assertEquals(running.fileUrl, pause.getStringExtra("url"))

        // No service acts on the CANCEL intent here, so the row's removal comes from the activity
        // side.
        row(0).findViewById<Button>(R.id.btnDelete).performClick()
        waitUntil("the row to go") { list().childCount == 1 }
        assertEquals("CANCEL", sent().action)
        assertEquals("clip.srt", text(row(0), R.id.tvFileName))
    }

    @Test
    fun aCompletedRowOpensItsFileAndItsMenuActs() {
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "clip.srt").apply { parentFile!!.mkdirs(); writeText("1") }
        row(1).findViewById<Button>(R.id.btnPauseResume).performClick()
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("content://shir.film.v1.provider/external/Download/clip.srt", view.dataString)

        menu(1, R.id.action_open)
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        // Remove takes the row off the list but leaves the file. The row is then stored again, so
        // Delete File can be tried on it, which removes both.
        menu(1, R.id.action_remove)
        waitUntil("the row to go") { list().childCount == 1 }
        assertTrue(saved.exists())
        runBlocking { dao().upsertDownload(done) }
        waitUntil("the row back") { list().childCount == 2 }
        menu(1, R.id.action_delete_file)
        assertFalse(saved.exists())
        waitUntil("the row to go") { list().childCount == 1 }
    }

    @Test
    fun backLeaves() {
        activity.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(activity.isFinishing)
    }
}
