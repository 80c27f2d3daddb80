/*
 * Runs a foreground download service. It reacts to START, PAUSE, CANCEL, RETRY and RESUME intents
 * and tracks running downloads in a map keyed by URL. Most of the work is handed to coroutine
 * tasks launched on one shared IO scope. The service itself builds the progress notifications on a
 * single low-importance channel. A finished temporary file is copied either into MediaStore's
 * video or audio collection or into the public Downloads directory. Destroying the service cancels
 * the scope and every tracked task.
 */
package shir.film.v1.download

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.provider.MediaStore
import android.util.Log

import androidx.core.app.NotificationCompat

import app.download.DeletePartialFileCoroutine
import app.download.DownloadTask2
import app.download.ExtServiceNetworkToastTask
import app.download.ExtServiceToastTask
import app.download.FailedDownloadHandler
import app.download.PauseDownloadTask
import app.download.ResumeIncompleteDownload
import app.download.RestoreDownloadsTask
import app.download.RetryPartialDownload
import app.download.SaveDownloadStateCoroutine

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class DownloadServiceExt3 : Service() {
    val tag = "DownloadServiceExt2"
    /**
     * Keyed by download URL; startDownload refuses a URL already present, and CANCEL removes the
     * entry so the same URL can be started again.
     */
    val activeDownloads = mutableMapOf<String, DownloadTask2>()
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others; the whole scope
     * is cancelled in onDestroy.
     */
    val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    val partialSuffix = ".partial"
    val maxRetries = 5
    val retryDelayMs = 3000L
    val connectTimeoutMs = 30000
    val readTimeoutMs = 30000
    val mutex = Mutex()
    /**
     * The channel id "download_channel" must match the one passed to both notification builders
     * below; channels exist only from API 26, hence the version check.
     */
    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("download_channel", "Downloads",
                NotificationManager.IMPORTANCE_LOW)
            channel.description = "Download progress"
            channel.setShowBadge(false)
            channel.setSound(null, null)
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
        // Restoring saved downloads is launched after the channel exists, so any notification it
        // posts has a channel to use.
        scope.launch { RestoreDownloadsTask(this@DownloadServiceExt3) }
    }

    /**
     * Every path returns START_NOT_STICKY, so the system does not recreate the service with a null
     * intent after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        val fileName = intent?.getStringExtra("fileName")
        val url = intent?.getStringExtra("url")
        if (action == null) {
            return START_NOT_STICKY
        }
        when (action) {
            "START" -> {
                if (url != null && fileName != null) {
                    startDownload(url, fileName)
                }
            }
            "PAUSE" -> {
                if (url != null) {
                    // The in-memory task is paused when present, but PauseDownloadTask is launched
                    // even when no task is tracked for the URL.
                    activeDownloads[url]?.pause()
                    scope.launch { PauseDownloadTask(this@DownloadServiceExt3, url) }
                }
            }
            "CANCEL" -> {
                if (url != null) {
                    activeDownloads[url]?.cancel()
                    activeDownloads.remove(url)
                    scope.launch { DeletePartialFileCoroutine(this@DownloadServiceExt3, url) }
                }
            }
            "RETRY" -> {
                if (url != null) {
                    scope.launch { RetryPartialDownload(this@DownloadServiceExt3, url) }
                }
            }
            "RESUME" -> {
                if (url != null) {
                    // A tracked task is resumed in place; without one, ResumeIncompleteDownload is
                    // launched to rebuild the download from the URL.
                    val existingTask = activeDownloads[url]
                    if (existingTask != null) {
                        Log.d(tag, "Resuming active download for $url")
                        // Only a paused task is restarted; a running one is left alone
                        if (existingTask.isPaused) {
                            val service = existingTask.service
                            Log.d(service.tag, "Resuming download: ${existingTask.url}")
                            existingTask.isPaused = false
                            // The cleared pause flag is persisted through the task's own service
                            // scope.
                            service.scope.launch { SaveDownloadStateCoroutine(service, existingTask) }
                        }
                    } else {
                        Log.d(tag, "Creating new download job for resumed download: $url")
                        scope.launch { ResumeIncompleteDownload(this@DownloadServiceExt3, url) }
                    }
                }
            }
        }
        return START_NOT_STICKY
    }

    fun startDownload(url: String, fileName: String) {
        if (activeDownloads.containsKey(url)) {
            Log.d(tag, "Download already in progress for $url")
            return
        }
        // toInt keeps only the low 32 bits of the millisecond clock, so 4,294,967,396 ms becomes
        // id 100; two starts in the same millisecond would share an id.
        val notificationId = System.currentTimeMillis().toInt()
        val downloadTask = DownloadTask2(this, url, fileName, notificationId)
        // The task is registered before its coroutine starts, so a repeated START for the same URL
        // is rejected at once.
        activeDownloads[url] = downloadTask
        scope.launch { FailedDownloadHandler(downloadTask, this@DownloadServiceExt3, fileName, url)() }
        val intent = Intent(this, DownloadActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every download notification share one
        // PendingIntent that opens DownloadActivity; FLAG_IMMUTABLE is required when targeting API
        // 31 or later.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val builder = NotificationCompat.Builder(this, "download_channel")
        builder.setContentTitle(fileName)
        builder.setContentIntent(pendingIntent)
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
        builder.setOnlyAlertOnce(true)
        builder.setContentText("0% \u062f\u0631 \u062d\u0627\u0644 \u062f\u0627\u0646\u0644\u0648\u062f...")
        // Starts a determinate bar at 0 of 100.
        builder.setProgress(100, 0, false)
        builder.setOngoing(true)
        val notification = builder.build()
        // Each new download promotes the service to the foreground using that download's own
        // notification id.
        startForeground(notificationId, notification)
    }

    /**
     * Rebuilds the whole notification on each call; posting under the same notificationId replaces
     * the earlier one. The text is chosen by checking the paused state first, then completion, and
     * otherwise shows the percentage. For example, progress 42 with speedInfo "1.2 MB/s" appends
     * "(1.2 MB/s)" after the percentage text.
     */
    fun updateNotification(fileName: String, progress: Int, notificationId: Int,
                           speedInfo: String = "", isPaused: Boolean = false) {
        val intent = Intent(this, DownloadActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(this, 0, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val builder = NotificationCompat.Builder(applicationContext, "download_channel")
        builder.setContentTitle(fileName)
        builder.setContentText(when {
            isPaused -> "\u23f8 \u062f\u0627\u0646\u0644\u0648\u062f \u0645\u062a\u0648\u0642\u0641 \u0634\u062f\u0647"
            progress >= 100 -> "\u062f\u0627\u0646\u0644\u0648\u062f \u062a\u06a9\u0645\u06cc\u0644 \u0634\u062f \u2705"
            else -> "$progress% \u062f\u0631 \u062d\u0627\u0644 \u062f\u0627\u0646\u0644\u0648\u062f... " +
                if (speedInfo.isNotEmpty()) "($speedInfo)" else ""
        })
        // At 100 the max drops to 0, which hides the bar instead of showing it full.
        builder.setProgress(if (progress < 100) 100 else 0, progress, false)
        // Only a running, unfinished download stays ongoing; paused or completed ones can be
        // swiped away.
        builder.setOngoing(progress < 100 && !isPaused)
        builder.setContentIntent(pendingIntent)
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
        builder.setOnlyAlertOnce(true)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notificationId, builder.build())
    }

    /**
     * Any name that isVideoFile rejects, including subtitles and documents, goes to the audio
     * collection. IS_PENDING hides the new row from other apps until the copy is done. The date
     * columns take seconds, hence the division by 1000. If insert returns null, the IOException is
     * thrown before the try, so the temporary file is not deleted on that path.
     */
    @Throws(IOException::class)
    fun saveToMediaStore(file: File, fileName: String): Boolean {
        val mimeType = getMimeType(fileName)
        val collection = if (isVideoFile(fileName)) MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                         else MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.IS_PENDING, 1)
            put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
            put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000)
        }

        val resolver = applicationContext.contentResolver
        val uri = resolver.insert(collection, contentValues)
            ?: throw IOException("Failed to create MediaStore entry")

        try {
            resolver.openOutputStream(uri)?.use { outputStream ->
                FileInputStream(file).use { inputStream ->
                    inputStream.copyTo(outputStream, 8192)
                }
            }

            // Clearing first ensures only IS_PENDING is sent in the update; setting it to 0
            // publishes the entry.
            contentValues.clear()
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
            resolver.update(uri, contentValues, null, null)

            Log.d(tag, "Media file saved successfully: $fileName")
            return true
        } catch (e: Exception) {
            Log.e(tag, "Error saving media file: ${e.message}", e)
            // Removes the half-written row so no empty entry stays visible.
            resolver.delete(uri, null, null)
            return false
        } finally {
            // Runs after success or a caught error alike, so the temporary file is removed once
            // the copy has been attempted.
            file.delete()
        }
    }

    /**
     * Writes straight into the public Downloads directory without creating it. A name such as
     * "../a.pdf" fails the containment check, and the method returns false after the temporary
     * file is deleted.
     */
    fun saveDocumentFile(file: File, fileName: String): Boolean {
        val publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val finalFile = File(publicDir, fileName)

        try {
            if (!isInsideDirectory(publicDir, finalFile)) {
                throw IOException("File name resolves outside the downloads directory: $fileName")
            }
            FileInputStream(file).use { input ->
                FileOutputStream(finalFile).use { output ->
                    input.copyTo(output, 8192)
                }
            }

            // Registers the copied file with the media scanner using the extension-derived MIME
            // type; the null callback means completion is not observed.
            MediaScannerConnection.scanFile(
                applicationContext,
                arrayOf(finalFile.absolutePath),
                arrayOf(getMimeType(fileName)),
                null
            )

            Log.d(tag, "Document file saved successfully: $fileName")
            return true
        } catch (e: Exception) {
            Log.e(tag, "Error saving document file: ${e.message}", e)
            return false
        } finally {
            file.delete()
        }
    }

    /**
     * Same copy, scan and cleanup as saveDocumentFile, except that it first creates the Downloads
     * directory if it is missing; the result of mkdirs is not checked.
     */
    fun saveLegacyFile(file: File, fileName: String): Boolean {
        Log.d(tag, "Using legacy file saving for: $fileName")
        val publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

        if (!publicDir.exists()) {
            publicDir.mkdirs()
        }

        val finalFile = File(publicDir, fileName)

        try {
            if (!isInsideDirectory(publicDir, finalFile)) {
                throw IOException("File name resolves outside the downloads directory: $fileName")
            }
            FileInputStream(file).use { input ->
                FileOutputStream(finalFile).use { output ->
                    input.copyTo(output, 8192)
                }
            }

            MediaScannerConnection.scanFile(
                applicationContext,
                arrayOf(finalFile.absolutePath),
                arrayOf(getMimeType(fileName)),
                null
            )

            Log.d(tag, "Legacy file save successful: $fileName")
            return true
        } catch (e: Exception) {
            Log.e(tag, "Legacy file save failed: ${e.message}", e)
            return false
        } finally {
            file.delete()
        }
    }

    /**
     * Canonical paths resolve ".." segments and symlinks before comparing. The added separator
     * stops a sibling such as "/Download2/x" from matching base "/Download". For example, base
     * "/sdcard/Download" with "../a.mp4" resolves to "/sdcard/a.mp4" and returns false.
     */
    private fun isInsideDirectory(dir: File, file: File): Boolean {
        val basePath = dir.canonicalFile.path
        val targetPath = file.canonicalFile.path
        return targetPath.startsWith(basePath + File.separator)
    }

    fun isVideoFile(fileName: String): Boolean {
        // Takes the text after the last dot, lowercased, so "Movie.MKV" yields "mkv" and true,
        // while a name without a dot yields an empty extension and false.
        val extension = fileName.substringAfterLast(".", "").lowercase()
        return extension in listOf("mp4", "m4v", "mkv", "avi", "mov", "3gp", "webm")
    }

    /**
     * Returning null refuses binding; the service is driven only through start intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    fun showToast() {
        // Builds the task and calls invokeSuspend directly with Unit, outside any coroutine scope.
        ExtServiceToastTask(this, null).invokeSuspend(Unit)
    }

    fun showNetworkToast() {
        ExtServiceNetworkToastTask(this, null).invokeSuspend(Unit)
    }

    companion object {
        /**
         * Delegates to DownloadServiceExt2's companion, so both classes share one network check.
         */
        fun isNetworkAvailable(context: Context) = DownloadServiceExt2.isNetworkAvailable(context)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The scope is cancelled before the tasks, so launched coroutines stop before each tracked
        // task is cancelled and the map is emptied.
        scope.cancel()
        activeDownloads.values.forEach { it.cancel() }
        activeDownloads.clear()
    }
}
/**
 * Maps the lowercased text after the last dot to a MIME type. "srt" and "ass" both give
 * text/plain, and an unknown or missing extension falls back to application/octet-stream. The same
 * result feeds both the MediaStore row and the media scanner.
 */
fun DownloadServiceExt3.getMimeType(fileName: String): String {
        val extension = fileName.substringAfterLast(".", "").lowercase()
        return when (extension) {
            "mp4", "m4v" -> "video/mp4"
            "mkv" -> "video/x-matroska"
            "avi" -> "video/x-msvideo"
            "mov" -> "video/quicktime"
            "3gp" -> "video/3gpp"
            "webm" -> "video/webm"
            "mp3" -> "audio/mpeg"
            "wav" -> "audio/wav"
            "aac" -> "audio/aac"
            "ogg" -> "audio/ogg"
            "flac" -> "audio/flac"
            "srt" -> "text/plain"
            "vtt" -> "text/vtt"
            "ass" -> "text/plain"
            "pdf" -> "application/pdf"
            "zip" -> "application/zip"
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "apk" -> "application/vnd.android.package-archive"
            else -> "application/octet-stream"
        }
    }
