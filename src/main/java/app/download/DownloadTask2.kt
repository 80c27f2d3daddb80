/*
 * Downloads one URL into a partial file in the app's external cache, resuming with an HTTP Range
 * request from bytesDownloaded, then hands the finished file to the service for saving.
 * downloadInBackground switches to the IO dispatcher and calls downloadWithRetry, which repeats
 * downloadData after IOExceptions that look like network errors. downloadData streams the body in
 * chunks and reports progress to the notification and the download DAO. When every byte has
 * arrived it calls finalizeDownload. pause and cancel3 can run while the loop is active: they set
 * the shared paused and cancelled flags, which the loop checks between chunks.
 */
package app.download

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import shir.film.v1.download.AppDatabase
import shir.film.v1.download.DownloadServiceExt3
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.HttpURLConnection.HTTP_OK
import java.net.HttpURLConnection.HTTP_PARTIAL
import java.net.URL

/**
 * Rows written by downloadData and finalizeDownload use notificationId as their id, so one id ties
 * the notification to one database row.
 */
class DownloadTask2(
    val service: DownloadServiceExt3,
    val url: String,
    val fileName: String,
    val notificationId: Int
) {
    
    // Download state
    var paused = false
    /**
     * Set by cancel3 and never cleared here; once true, the loops in downloadData and
     * downloadWithRetry both stop.
     */
    var cancelled = false
    /**
     * Kept on the task so closeResources can disconnect the attempt that is running, even when it
     * is called from another coroutine.
     */
    var connection: HttpURLConnection? = null
    var inputStream: InputStream? = null
    var outputStream: FileOutputStream? = null

    // Progress tracking
    var bytesDownloaded = 0L
    /**
     * Holds -1 when the server sends no length; every progress calculation checks totalBytes > 0,
     * so an unknown length shows 0%.
     */
    var totalBytes = 0L
    var lastProgressTime = System.currentTimeMillis()
    var bytesAtLastUpdate = 0L

    // File handling
    val isSubtitleFile = fileName.endsWith(".vtt") || fileName.endsWith(".srt") || fileName.endsWith(".ass")
    /**
     * Bytes are appended here across retries and resumes; finalizeDownload renames it to fileName
     * in the same directory.
     */
    val partFile = File(service.applicationContext.externalCacheDir, "$fileName${service.partialSuffix}")

    /** The service's names for paused and cancel3. */
    var isPaused: Boolean
        get() = paused
        @JvmName("markPaused") set(value) { paused = value }

    fun cancel() = cancel3()

    fun cancel3() {
        Log.d(service.tag, "Cancelling download: $fileName")
        // The flag is set before the streams close, so a read that fails on the closed stream is
        // treated by downloadWithRetry as a cancellation and not reported as a failure.
        cancelled = true
        closeResources()
    }

    fun closeResources() {
        try {
            inputStream?.close()
            outputStream?.close()
            connection?.disconnect()
            // Retries also call this method; only a cancel removes the notification.
            if (cancelled) {
                (service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .cancel(notificationId)
            }
        } catch (e: Exception) {
            Log.e("DownloadService", "Error closing resources", e)
        }
    }

    fun pause() {
        if (!paused) {
            Log.d(service.tag, "Pausing download: $fileName")
            paused = true
            // The notification and database work runs in the service scope, so pause returns at
            // once, even when downloadData itself calls it.
            service.scope.launch {
                val progress = if (totalBytes > 0) {
                    (bytesDownloaded * 100 / totalBytes).toInt()
                } else 0
                service.updateNotification(fileName, progress, notificationId, paused = true)
                val downloadDao = AppDatabase.getDatabase(service.applicationContext).downloadDao()
                // Only an existing row for this URL is updated; if none exists, the pause is not
                // stored.
                downloadDao.getDownloadByUrl(url)?.let {
                    downloadDao.upsertDownload(it.copy(isPaused = true))
                }
            }
        }
    }

    suspend fun downloadData() {
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = service.connectTimeoutMs
            readTimeout = service.readTimeoutMs
            requestMethod = "GET"
            // When resuming with 1000 bytes on disk, the header becomes bytes=1000- and asks for
            // the rest of the file.
            if (bytesDownloaded > 0) {
                setRequestProperty("Range", "bytes=$bytesDownloaded-")
                Log.d(service.tag, "Requesting range: bytes=$bytesDownloaded-")
            }
            setRequestProperty("Cache-Control", "no-cache")
            useCaches = false
        }
        this@DownloadTask2.connection = connection
        this@DownloadTask2.connection?.connect()

        val responseCode = connection.responseCode
        Log.d(service.tag, "Response code: $responseCode for $fileName")

        // A status such as 404 becomes an IOException without network keywords, so
        // downloadWithRetry normally stops without retrying.
        if (responseCode !in arrayOf(HTTP_OK, HTTP_PARTIAL)) {
            throw IOException("Server returned HTTP $responseCode for $url")
        }
        // Handle range request support
        if (bytesDownloaded > 0 && responseCode != HTTP_PARTIAL) {
            Log.w(service.tag, "Server doesn't support range requests, restarting from beginning")
            // A 200 answer to a range request carries the whole file, so the count is zeroed and
            // the partial file removed; the output stream below then opens without append.
            bytesDownloaded = 0
            partFile.delete()
        }

        // Get total bytes from headers
        totalBytes = if (responseCode == HTTP_PARTIAL) {
            // The total is taken after the slash, e.g. bytes 1000-4999/5000 gives 5000; a missing
            // or unparsable header gives -1.
            connection.getHeaderField("Content-Range")?.let { range ->
                Regex("bytes \\d+-\\d+/(\\d+)").find(range)?.groupValues?.get(1)?.toLongOrNull()
            } ?: -1
        } else {
            connection.contentLengthLong
        }
        Log.d(service.tag, "Total bytes: $totalBytes for $fileName")

        // Initialize streams
        inputStream = connection.inputStream
        // Appends only when resuming, so a fresh start overwrites any old partial file.
        outputStream = FileOutputStream(partFile, bytesDownloaded > 0)

        val buffer = ByteArray(8 * 1024)
        // Later reads happen at the bottom of the loop, so a chunk is written only after the
        // network and pause checks pass.
        var bytesRead = inputStream?.read(buffer) ?: -1

        while (bytesRead != -1 && !cancelled) {
            if (DownloadServiceExt3.isNetworkAvailable(service)) {
                // Wait while paused
                while (paused && !cancelled) {
                    // Polls every 500 ms with the connection still open; the chunk read before the
                    // pause is written once the pause ends.
                    delay(500)
                }
                if (cancelled) break
                outputStream?.write(buffer, 0, bytesRead)
                bytesDownloaded += bytesRead

                val currentTime = System.currentTimeMillis()
                if (currentTime - lastProgressTime > 500 || bytesDownloaded == totalBytes || isSubtitleFile) {
                    val progress = if (totalBytes > 0) {
                        // E.g. 4,500,000 of 5,000,000 bytes gives 90; the cap leaves 100 to
                        // finalizeDownload.
                        minOf(99, (bytesDownloaded * 100 / totalBytes).toInt()) // Cap at 99%
                    } else 0

                    // Calculate download speed
                    val timeDelta = maxOf(1L, currentTime - lastProgressTime)
                    lastProgressTime = currentTime
                    val bytesPerSecond = ((bytesDownloaded - bytesAtLastUpdate) * 1000) / timeDelta

                    val speedText = when {
                        bytesPerSecond < 1024 -> "$bytesPerSecond B/s"
                        // Integer division: 600,000 bytes in 500 ms gives 1,200,000 B/s, which is
                        // shown as 1 MB/s.
                        bytesPerSecond < 1024 * 1024 -> "${bytesPerSecond / 1024} KB/s"
                        else -> "${bytesPerSecond / (1024 * 1024)} MB/s"
                    }

                    bytesAtLastUpdate = bytesDownloaded

                    service.updateNotification(fileName, progress, notificationId, speedText, paused)

                    // Update database
                    AppDatabase.getDatabase(service.applicationContext).downloadDao().upsertDownload(
                        DownloadEntity(
                            id = notificationId,
                            notificationId = notificationId,
                            fileName = fileName,
                            url = url,
                            progress = progress,
                            isPaused = paused,
                            bytesDownloaded = bytesDownloaded,
                            totalBytes = totalBytes,
                            downloadSpeed = speedText
                        )
                    )
                }
                bytesRead = inputStream?.read(buffer) ?: -1
            } else {
                // pause stores the paused state, and leaving the loop with paused set makes the
                // method return below, keeping the partial file for a resume.
                pause()
                withContext(Dispatchers.Main) {
                    service.showNetworkToast()
                }
                break
            }
        }

        if (cancelled || paused) return

        // Verify download completion
        if (totalBytes > 0 && bytesDownloaded < totalBytes) {
            // Checked only when the length is known; a short stream is recorded as paused with a
            // reason and is not retried.
            Log.w(service.tag, "Download incomplete: $bytesDownloaded of $totalBytes bytes")
            reportFailure( "Download incomplete")
            return
        }

        finalizeDownload()
    }

    suspend fun finalizeDownload() {
        Log.d(service.tag, "Finalizing download for $fileName ($bytesDownloaded bytes)")

        service.updateNotification(fileName, 100, notificationId)
        val appDatabase = AppDatabase.getDatabase(service.applicationContext)
        val downloadDao = appDatabase.downloadDao()

        // With an unknown length, the stored total falls back to the bytes received.
        downloadDao.upsertDownload(
            DownloadEntity(
                id = notificationId,
                notificationId = notificationId,
                fileName = fileName,
                url = url,
                progress = 100,
                isPaused = false,
                bytesDownloaded = bytesDownloaded,
                totalBytes = if (totalBytes > 0) totalBytes else bytesDownloaded,
                downloadSpeed = "complete"
            )
        )

        closeResources()

        val finalFile = File(service.applicationContext.externalCacheDir, fileName)
        if (partFile.exists()) {
            // The existence check below, not the result of renameTo, decides whether saving
            // continues.
            partFile.renameTo(finalFile)
        }

        if (!finalFile.exists()) {
            Log.e(service.tag, "Final file not found: ${finalFile.absolutePath}")
            return
        }

        Log.d(service.tag, "Saving file: $fileName")
        var saved = false

        try {
            // From Android 10, videos and mp3, ogg, wav, aac and flac files go through the media
            // store and other files through saveDocumentFile; older versions use saveLegacyFile.
            saved = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!service.isVideoFile(fileName)) {
                    val extension = fileName.substringAfterLast('.', "").lowercase()
                    if (extension in listOf("mp3", "ogg", "wav", "aac", "flac")) {
                        service.saveToMediaStore(finalFile, fileName)
                    } else {
                        service.saveDocumentFile(finalFile, fileName)
                    }
                } else {
                    service.saveToMediaStore(finalFile, fileName)
                }
            } else {
                service.saveLegacyFile(finalFile, fileName)
            }
        } catch (e: Exception) {
            Log.e(service.tag, "Error saving file: ${e.message}", e)
            saved = try {
                // This fallback runs only when a save method throws; filesDir/downloads is used
                // when the app's external Downloads directory is unavailable.
                val destDir = service.applicationContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    ?: service.applicationContext.filesDir.resolve("downloads").apply { mkdirs() }
                val destFile = File(destDir, fileName)
                finalFile.inputStream().use { input ->
                    destFile.outputStream().use { output ->
                        input.copyTo(output, 8192)
                    }
                }
                Log.d(service.tag, "Simple file save successful (private storage): $fileName")
                true
            } catch (e2: Exception) {
                Log.e(service.tag, "Simple file save failed: ${e2.message}", e2)
                false
            } finally {
                // The cached file is deleted whether or not the copy worked.
                finalFile.delete()
            }
        }

        // A save method that returns false without throwing gets no fallback copy and leads
        // straight to this toast.
        if (!saved) {
            Log.e(service.tag, "Failed to save file to media store")
            withContext(Dispatchers.Main) {
                service.showToast()
            }
        }

    }

    suspend fun downloadInBackground() {
        withContext(Dispatchers.IO) {
            downloadWithRetry()
        }
    }

    suspend fun reportFailure( reason: String) {
        // Setting paused makes downloadWithRetry skip its own report, and the stored row shows the
        // download as paused.
        paused = true
        val progress = if (totalBytes > 0) {
            (bytesDownloaded * 100 / totalBytes).toInt()
        } else 0

        service.updateNotification(fileName, progress, notificationId, paused = true)
        val appDatabase = AppDatabase.getDatabase(service.applicationContext)
        val downloadDao = appDatabase.downloadDao()
        // Only an existing row changes; a non-empty reason replaces its speed text.
        val existingEntity = downloadDao.getDownloadByUrl(url)
        existingEntity?.let {
            downloadDao.upsertDownload(
                it.copy(isPaused = true, downloadSpeed = if (reason.isNotEmpty()) reason else it.downloadSpeed)
            )
        }
    }

    suspend fun downloadWithRetry() {
        // A negative maxRetries skips the download altogether, not just the retries.
        if (service.maxRetries < 0) return

        var retryCount = 0
        var lastException: Exception? = null

        while (!cancelled) {
            try {
                if (retryCount > 0) {
                    Log.d(service.tag, "Retry attempt $retryCount for $fileName")
                    delay(service.retryDelayMs)
                }
                downloadData()
                return
            } catch (e: IOException) {
                lastException = e
                // A read that fails after pause or cancel3 ends here, with no retry or report.
                if (paused || cancelled) break

                // Case-insensitive match on the message; e.g. Connection reset counts as a network
                // error.
                val isNetworkError = e.message?.run {
                    contains("timeout", true) ||
                            contains("reset", true) ||
                            contains("connection abort", true) ||
                            contains("unable to resolve host", true)
                } == true

                if (!isNetworkError) break
                // With maxRetries 3, attempts run with retryCount 0 to 3, so at most four are
                // made.
                if (retryCount >= service.maxRetries) break

                Log.d(service.tag, "Network error, will retry: ${e.message}")
                // bytesDownloaded is kept, so the next attempt resumes with a Range request.
                closeResources()
                retryCount++
            } catch (e: Exception) {
                lastException = e
                break
            }
        }
        // reportFailure marks the task paused before the exception is rethrown to the caller.
        if (lastException != null && !paused && !cancelled) {
            reportFailure("Error after ${service.maxRetries} retries: ${lastException.message}")
            throw lastException
        }
    }
}

/** DownloadServiceExt3.updateNotification with the paused flag under this file's name for it. */
private fun DownloadServiceExt3.updateNotification(fileName: String, progress: Int, notificationId: Int, paused: Boolean) =
    updateNotification(fileName, progress, notificationId, isPaused = paused)
