package app.download

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import shir.film.v1.download.AppDatabase
import shir.film.v1.download.DownloadServiceExt2

class DownloadTask(
    val service: DownloadServiceExt2,
    val url: String,
    val fileName: String,
    val notificationId: Int
) {
    var progressStarted = false
    var cancelled = false
    var connection: HttpURLConnection? = null
    var input: InputStream? = null
    var output: FileOutputStream? = null
    var downloadedBytes: Long = 0L
    var totalBytes: Long = 0L
    var lastReportTime: Long = 0L
    val file: File = File(service.applicationContext.externalCacheDir, fileName)
    var startTime: Long = 0L
    /**
     * The extension check is case-sensitive, so ".SRT" does not count as a subtitle.
     */
    val isSubtitle: Boolean = fileName.endsWith(".vtt") ||
            fileName.endsWith(".srt") ||
            fileName.endsWith(".ass")

    /** The task's current state as a row, for ResumeDownloadTask and ReportDownloadProgress. */
    val entity get() = DownloadEntity(notificationId, notificationId, fileName, url,
        if (totalBytes > 0) ((downloadedBytes * 100) / totalBytes).toInt() else 0, progressStarted, downloadedBytes, totalBytes, "")

    /**
     * The flag is set before closeResources so that it also removes this task's notification.
     */
    fun cancel() {
        cancelled = true
        closeResources()
        file.delete()
        service.scope.launch { CancelDownloadState(service, this@DownloadTask)() }
    }

    /** On a lost connection the task pauses, as PAUSE does. */
    fun cancel2() = updateProgress()

    fun updateProgress() {
        progressStarted = true
        // Requires totalBytes above zero. Multiplying before dividing keeps whole percents, e.g.
        // 512 of 2048 bytes gives 25.
        val progress = ((downloadedBytes * 100) / totalBytes).toInt()
        service.updateNotification(fileName, progress, notificationId)
        service.scope.launch { ReportDownloadProgress(service, this@DownloadTask)() }
    }

    suspend fun runDownload() {
        // Runs on the IO dispatcher so blocking network and file work stays off the caller's
        // thread.
        withContext(Dispatchers.IO) { service.FileDownloadTask(this@DownloadTask) }
    }

    fun closeResources() {
        try {
            input?.close()
            output?.close()
            connection?.disconnect()
            // The notification is removed only on cancel. A finished or failed task leaves it in
            // place.
            if (cancelled) {
                val notificationManager = service.getSystemService(
                    Context.NOTIFICATION_SERVICE
                ) as NotificationManager
                notificationManager.cancel(notificationId)
            }
        } catch (e: Exception) {
            Log.e("DownloadService", "Error closing resources", e)
        }
    }
}

/** After a cancel: the row and the notification go, as DismissDownloadNotification does. */
private fun CancelDownloadState(service: DownloadServiceExt2, task: DownloadTask) = DismissDownloadNotification(service, task.url)

/**
 * After a pause (or a lost network): the task's state is stored as its row, as FileDownloadTask's
 * own upsert does, so the downloads screen shows it paused and RESUME goes on from its bytes.
 */
private fun ReportDownloadProgress(service: DownloadServiceExt2, task: DownloadTask) =
    suspend { AppDatabase.getDatabase(service.applicationContext).downloadDao().upsertDownload(task.entity) }
