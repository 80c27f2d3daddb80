/*
 * Checks the download DAO reached through AppDatabase. The three ways of getting the database give
 * one DAO, and an upsert on a stored URL replaces that row's values. Rows list as a/1, a/2, a/3,
 * and each of the three delete calls removes a row.
 */
package app.download

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import shir.film.v1.download.AppDatabase

@RunWith(RobolectricTestRunner::class)
class DownloadDaoTest {

    /**
     * One value sets both of the first two fields, and downloaded bytes are ten times the
     * progress: progress 50 gives 500 of 1000.
     */
    private fun entity(id: Int, url: String, progress: Int) =
        DownloadEntity(id, id, "movie.mp4", url, progress, false, progress * 10L, 1000L, "1 KB/s")

    @Test
    fun upsertKeepsOneRowPerUrlAndEachDeleteRemovesIt() = runBlocking {
        freshState()
        val dao = AppDatabase.getInstance(context).downloadDao()
        // The three ways the callers reach the database give the one instance.
        assertEquals(dao, AppDatabase.getDatabase(context).downloadDao())
        assertEquals(dao, AppDatabase.instance.getDatabase(context).downloadDao())

        dao.upsertDownload(entity(1, "http://a/1", 10))
        assertEquals(entity(1, "http://a/1", 10), dao.getDownloadByUrl("http://a/1"))

        // Restarted under a new notification id: the row of that URL takes the new values.
        dao.upsertDownload(entity(2, "http://a/1", 50).copy(notificationId = 9, status = "paused"))
        val rows = dao.getAllDownloads()
        assertEquals(1, rows.size)
        // The first field stays 1 from the first insert, while progress 50, bytes 500 and
        // notification id 9 come from the second call.
        assertEquals(entity(1, "http://a/1", 50).copy(notificationId = 9, downloadSpeed = "paused"), rows[0])

        dao.upsertDownload(entity(3, "http://a/2", 0))
        dao.upsertDownload(entity(4, "http://a/3", 0))
        assertEquals(listOf("http://a/1", "http://a/2", "http://a/3"), dao.getAllDownloads().map { it.fileUrl })

        dao.deleteDownload(rows[0])
        assertNull(dao.getDownloadByUrl("http://a/1"))
        dao.deleteDownload("http://a/2")
        dao.deleteDownloadByUrl("http://a/3")
        assertEquals(emptyList<DownloadEntity>(), dao.getAllDownloads())
    }
}
