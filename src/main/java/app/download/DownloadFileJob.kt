/*
 * Downloads one URL into a file with OkHttp and keeps a database row and a notification in step
 * with its progress. If a row exists for the URL and the file is on disk, it resumes with a Range
 * request from the file's length. Data is copied in 8 KB chunks until the body ends or the URL
 * shows up in the service's pausedUrls. When the download is judged complete, the file goes to
 * DownloadService.saveFile and a status notification follows. Any exception ends in a log line and
 * a toast on the main thread.
 */
package app.download

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import shir.film.v1.download.AppDatabase
import shir.film.v1.download.DownloadService
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlin.math.min

class DownloadFileJob(
    private val url: String,
    private val service: DownloadService,
    private val file: File,
    private val startTime: Ref.LongRef,
    private val downloadId: Int,
    private val title: String
) {
    /** The form DownloadService.startDownload builds it in; it runs through run(). */
    constructor(url: String, context: DownloadService, file: File, progressTracker: Ref.LongRef, notificationId: Int,
                fileName: String, continuation: Continuation<*>?) : this(url, context, file, progressTracker, notificationId, fileName)

    /**
     * Subtitle files have their percent capped at 100 and get a progress update on every chunk.
     */
    private val subtitle = url.endsWith(".vtt") || url.endsWith(".srt") || url.endsWith(".ass")

    /**
     * Nothing is rethrown, so a failed download ends here and the caller carries on.
     */
    suspend fun run() {
        try {
            download()
        } catch (e: Exception) {
            Log.e("DownloadService", "Download failed: ${e.message}")
            withContext(Dispatchers.Main) { DownloadFailedToast(service, e) }
        }
    }

    private suspend fun download() {
        val client = OkHttpClient()
        val tDownloaded = Ref.LongRef()
        val tPreviousProgress = Ref.IntRef()
        val dao = AppDatabase.getInstance(service.applicationContext).downloadDao()

        // -1 marks the total length as unknown until the row or the response supplies it.
        var totalBytes = -1L
        val record = dao.getDownloadByUrl(url)
        // Resuming needs both the row and the file; otherwise the transfer starts at zero and the
        // file is overwritten.
        if (record != null) {
            if (file.exists()) {
                tDownloaded.value = file.length()
                totalBytes = record.totalBytes
                tPreviousProgress.value = record.progress
            }
        }

        val request = Request.Builder().url(url)
        if (tDownloaded.value > 0) {
            // With 5000 bytes already on disk, the header reads "bytes=5000-".
            request.addHeader("Range", "bytes=${tDownloaded.value}-")
        }

        val response = client.newCall(request.build()).execute()
        if (!response.isSuccessful) {
            // The server rejects a range starting at or past the end, so this is taken as already
            // complete: it returns with no saveFile and no notification.
            if (response.code == 416) { // Range Not Satisfiable
                Log.d("DownloadService", "File already fully downloaded")
                response.close()
                return
            }
            response.close()
            throw IOException("Unexpected code $response")
        }
        // A plain 200 to a ranged request carries the whole file again, so it is written from the
        // start and its length read afresh.
        if (response.code == 200 && tDownloaded.value > 0) {
            tDownloaded.value = 0
            totalBytes = -1L
        }

        val body = response.body
        if (totalBytes == -1L) {
            if (body != null) {
                totalBytes = body.contentLength()
                // For a ranged reply, contentLength counts only the remaining bytes, so 5000 on
                // disk plus 3000 remaining gives 8000.
                if (tDownloaded.value > 0 && totalBytes >= 0) {
                    totalBytes += tDownloaded.value
                }
            }
        }

        val input = body?.source()?.inputStream()
        // Appends only when resuming, which keeps the bytes already on disk.
        val output = FileOutputStream(file, tDownloaded.value > 0)
        val data = ByteArray(8192)
        val tCount = Ref.IntRef()

        // A null stream counts as -1, so the loop does not run.
        while ((input?.read(data).also { tCount.value = it ?: -1 }) != -1) {
            // The pause check comes before the write, so the chunk just read is dropped. The file
            // length still matches the stored count, which is where the next Range starts.
            if (service.pausedUrls.contains(url)) {
                break
            }

            output.write(data, 0, tCount.value)
            tDownloaded.value += tCount.value

            // 4000 of 8000 bytes gives 50. A zero or unknown length stays at 0 until the end.
            val percent = if (totalBytes <= 0) 0 else {
                if (subtitle) {
                    min(100, ((tDownloaded.value * 100) / totalBytes).toInt())
                } else {
                    ((tDownloaded.value * 100) / totalBytes).toInt()
                }
            }

            // Updating only when the whole percent changes keeps notifications and database writes
            // to about one per percent.
            if (percent != tPreviousProgress.value || subtitle) {
                tPreviousProgress.value = percent
                withContext(Dispatchers.Main) { ShowProgressNotificationCoroutine(service, title, tPreviousProgress, downloadId) }

                System.currentTimeMillis()
                // Bytes received since the previous progress update
                val speed = (tDownloaded.value - startTime.value) / 1024
                // A difference of 2097152 bytes gives 2048, which shows as "2 MB/s"; 512000 bytes
                // shows as "500 KB/s".
                val speedStr = if (speed < 1024) "$speed KB/s" else "${speed / 1024} MB/s"
                // Resetting the mark means the next difference counts only the newly received
                // bytes.
                startTime.value = tDownloaded.value
                AppDatabase.getInstance(service.applicationContext).downloadDao().upsertDownload(
                    DownloadEntity(
                        downloadId,
                        downloadId,
                        title,
                        url,
                        tPreviousProgress.value,
                        false,
                        tDownloaded.value,
                        totalBytes,
                        speedStr
                    )
                )
            }
        }

        // Closing the file first means saveFile below works on every written byte.
        output.flush()
        output.close()
        input?.close()

        // With no length given, the end of the body is the end of the file: the row is stored
        // whole, like a known length's last update.
        if (totalBytes < 0 && !service.pausedUrls.contains(url)) {
            totalBytes = tDownloaded.value
            tPreviousProgress.value = 100
            dao.upsertDownload(DownloadEntity(downloadId, downloadId, title, url, 100, false, totalBytes, totalBytes, "complete"))
        }

        // A subtitle that ended below 100 percent is forced to 100 and gets a completed
        // notification.
        if (subtitle && tPreviousProgress.value < 100 && !service.pausedUrls.contains(url)) {
            tPreviousProgress.value = 100
            AppDatabase.getInstance(service.applicationContext).downloadDao().upsertDownload(
                DownloadEntity(
                    downloadId,
                    downloadId,
                    title,
                    url,
                    100,
                    false,
                    totalBytes,
                    totalBytes,
                    "complete"
                )
            )
            withContext(Dispatchers.Main) { NotifyCompletedCoroutine(service, title, downloadId) }
        }

        // Progress at 100 also passes, as after the unknown-length or subtitle branches above.
        if ((!service.pausedUrls.contains(url) && tDownloaded.value == totalBytes) || tPreviousProgress.value >= 100) {
            Log.d("DownloadService", "Download completed: $url")
            DownloadService.saveFile(service, title, file)
            withContext(Dispatchers.Main) { NotifyStatusCoroutine(service, title, downloadId) }
        }
    }
}

/** The counters' value under the name this file reads them by. */
private var Ref.LongRef.value: Long
    get() = element
    set(value) { element = value }

/**
 * The same accessor for the Int counters, the last percent and the chunk size.
 */
private var Ref.IntRef.value: Int
    get() = element
    set(value) { element = value }

// The toast and the notification helpers in the forms this file calls them.
private fun DownloadFailedToast(service: DownloadService, e: Exception) = DownloadFailedToast(service, e, null).invokeSuspend(Unit)

/**
 * Passes the counter's current element, so the notification shows the percent at the moment of the
 * call.
 */
private suspend fun ShowProgressNotificationCoroutine(service: DownloadService, title: String, progress: Ref.IntRef, id: Int) =
    service.showProgressNotification(title, progress.element, id)

private suspend fun NotifyCompletedCoroutine(service: DownloadService, title: String, id: Int) = service.notifyCompleted(title, id)

/**
 * Sent after saveFile, once the download has been judged complete.
 */
private suspend fun NotifyStatusCoroutine(service: DownloadService, title: String, id: Int) = service.notifyStatus(title, id)
