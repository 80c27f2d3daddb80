/*
 * Downloads files in a started foreground service and publishes each finished file to shared
 * storage. Intents with START, PAUSE and RESUME actions drive it: START creates a cache file, goes
 * foreground and launches a download coroutine, whose job is kept in activeJobs under its URL,
 * while PAUSE and RESUME cancel that job and hand the URL to other coroutines. Every coroutine
 * runs in one IO scope that onDestroy cancels. Finished files go through saveFile, which picks
 * MediaStore, a direct public Downloads copy or a legacy copy by API level and file type, and
 * falls back to an app-private folder if that path throws.
 */
package shir.film.v1.download

import notification.NotificationChannelHelper
import android.app.DownloadManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ContentValues
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.provider.MediaStore
import android.util.Log
import app.download.DownloadFileJob
import app.download.ResetDownloadCoroutine
import app.download.RestartUnfinishedDownloadsCoroutine
import app.download.ShowDownloadNotification
import kotlin.jvm.internal.Ref.LongRef
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job as DownloadJob
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import androidx.core.app.NotificationCompat.Builder as NotificationBuilder

class DownloadService : Service() {

    /**
     * SupervisorJob keeps one failing download from cancelling its sibling coroutines, and the IO
     * dispatcher keeps network and file work off the main thread.
     */
    val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob(null))

    // General Variables
    val activeJobs = LinkedHashMap<String, DownloadJob>()
    /**
     * A URL is added here on PAUSE and removed on RESUME, while activeJobs loses the entry in both
     * cases.
     */
    val pausedUrls = LinkedHashSet<String>()

    companion object {
        // The cached file is deleted only after a copy succeeds, so the fallback can still read
        // it; if the fallback also fails, its exception propagates to the caller.
        fun saveFile(service: DownloadService, fileName: String, fileCache: File) {
            Log.e("DownloadService", "saveFileWithMediaStore" + fileName)
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The check is case-sensitive, so "clip.MP4" takes the saveTextFile path
                    // rather than MediaStore.
                    if (fileName.endsWith(".mp4") || fileName.endsWith(".mkv")) {
                        service.saveViaMediaStore(fileCache, fileName)
                    } else {
                        service.saveTextFile(fileCache, fileName)
                    }
                } else {
                    service.saveToLegacyDirectory(fileCache, fileName)
                }
            } catch (e: Exception) {
                Log.e("DownloadService", "Error saving file: " + e.message)

                // Simple fallback - save to app directory
                try {
                    // If external app storage is unavailable, this uses filesDir/downloads,
                    // creating it first.
                    val appDir = service.applicationContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                        ?: service.applicationContext.filesDir.resolve("downloads").also { it.mkdirs() }

                    val finalFile = fileInside(appDir, fileName)
                        ?: throw IOException("Invalid file name: $fileName")
                    // copyTo without overwrite throws when the target already exists, which ends
                    // in the rethrow below.
                    fileCache.copyTo(finalFile)
                    fileCache.delete()
                } catch (e: Exception) {
                    Log.e("DownloadService", "Simple save failed: " + e.message)
                    throw e
                }
            }
        }

        // Returns null when name would resolve outside base. For example, with base /data/cache,
        // "a.mp4" gives /data/cache/a.mp4, but "../x.mp4" canonicalises to /data/x.mp4, which
        // lacks the prefix /data/cache/.
        private fun fileInside(base: File?, name: String): File? {
            val root = (base ?: File("")).canonicalFile
            val target = File(base, name).canonicalFile
            // The trailing separator stops a sibling such as /data/cache2 from matching the prefix
            // /data/cache.
            val prefix = if (root.path.endsWith(File.separator)) root.path else root.path + File.separator
            return if (target.path.startsWith(prefix)) target else null
        }

        fun getMimeType(extension: String): String {
            // It takes the text after the last dot, so a full file name works. "Movie.MKV" gives
            // "mkv" and video/x-matroska, and a name with no dot gives "" and
            // application/octet-stream.
            return when (extension.substringAfterLast('.', "").lowercase()) {
                "mp4", "m4v" -> "video/mp4"
                "mkv" -> "video/x-matroska"
                "mp3" -> "audio/mpeg"
                "jpg", "jpeg" -> "image/jpeg"
                "png" -> "image/png"
                "pdf" -> "application/pdf"
                "zip" -> "application/zip"
                "apk" -> "application/vnd.android.package-archive"
                "srt", "ass" -> "text/plain"
                "vtt" -> "text/vtt"
                else -> "application/octet-stream"
            }
        }
    }

    private fun saveTextFile(fileCache: File, fileName: String) {
        // Copy directly into the public Downloads directory
        val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

        try {
            // The same containment check as the other save paths, so a name carrying "../" cannot
            // escape Downloads.
            val finalFile = fileInside(downloadsDir, fileName)
                ?: throw IOException("Invalid file name: $fileName")
            fileCache.copyTo(finalFile)

            // Make file visible to other apps
            MediaScannerConnection.scanFile(
                applicationContext,
                arrayOf(finalFile.absolutePath),
                arrayOf(getMimeType(fileName)),
                null
            )
            // The cached file goes only once copied; on an error the fallback still reads it.
            fileCache.delete()
        } catch (e: Exception) {
            // Errors are logged here and rethrown, so they reach the fallback in
            // saveFile.
            Log.e("DownloadService", "Error saving text file: " + e.message)
            throw e
        }
    }

    private fun saveViaMediaStore(fileCache: File, fileName: String) {
        Log.e("DownloadService", "saveFileWithMediaStoreNew" + fileName)
        val mimeType = getMimeType(fileName)

        val contentValues = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, fileName)
            put(MediaStore.Downloads.MIME_TYPE, mimeType)
            // While IS_PENDING is 1, other apps do not see the entry, so a half-copied video is
            // never exposed.
            put(MediaStore.Downloads.IS_PENDING, 1)
        }

        val contentResolver = applicationContext.contentResolver
        // A failed insert escapes this method. Copy errors are logged below and rethrown.
        val uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
            ?: throw IOException("Failed to create MediaStore entry")

        var saved = false
        try {
            try {
                // The elvis fires only when openOutputStream returns null, since use returns the
                // copied byte count otherwise.
                contentResolver.openOutputStream(uri)?.use { outputStream ->
                    fileCache.inputStream().use { inputStream ->
                        inputStream.copyTo(outputStream, 8192)
                    }
                }
                    ?: throw IOException("No output stream for $uri")

                // Mark as not pending anymore
                contentValues.clear()
                // Clearing first means the update touches only the IS_PENDING column.
                contentValues.put(MediaStore.Downloads.IS_PENDING, 0)
                contentResolver.update(uri, contentValues, null, null)
                saved = true

            } catch (e: Exception) {
                Log.e("DownloadService", "saveFileWithMediaStoreNew Exception" + e.message)
                // The half-written entry goes, and the cached file stays for saveFile's fallback.
                contentResolver.delete(uri, null, null)
                throw e
            }
        } finally {
            // The cache is removed only after the entry is published, which keeps it for the
            // fallback on any failure.
            if (saved) fileCache.delete()
        }
    }

    private fun saveToLegacyDirectory(fileCache: File, fileName: String) {
        Log.e("DownloadService", "saveFileLegacy" + fileName)
        val downloadsDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val finalFile = fileInside(downloadsDir, fileName)
            ?: throw IOException("Invalid file name: $fileName")

        // The cache is deleted right after the copy, before the scan, so a scan failure cannot
        // leave the cache behind.
        fileCache.copyTo(finalFile)
        fileCache.delete()

        // Make file visible to other apps
        MediaScannerConnection.scanFile(
            applicationContext,
            arrayOf(finalFile.absolutePath),
            arrayOf(getMimeType(fileName)), null
        )
    }

    override fun onCreate() {
        super.onCreate()
        val downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager

        // Runs when the service is created, before the first onStartCommand, so unfinished
        // downloads are restarted without any intent.
        launchCoroutine(
            scope = scope,
            coroutine = RestartUnfinishedDownloadsCoroutine(this, null)
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val url = intent?.getStringExtra("url")
        val fileName = intent?.getStringExtra("fileName")
        val action = intent?.action
        // The -1 default covers both a missing intent and a missing extra; the value is only
        // logged.
        val downloadId = intent?.getLongExtra("downloadId", -1L) ?: -1L

        when (action) {
            "START" -> {
                // A START without both extras is ignored silently.
                if (url != null && fileName != null) {
                    startDownload(url, fileName)
                }
            }

            "PAUSE" -> {
                if (url != null) {
                    // The URL is recorded before cancelling, so the notification coroutine
                    // launched below runs after the pause is registered.
                    pausedUrls.add(url)
                    // Cancel the active job if exists
                    activeJobs[url]?.cancel()
                    activeJobs.remove(url)

                    // Update notification
                    launchCoroutine(
                        scope = scope,
                        coroutine = ShowDownloadNotification(this, url, null)
                    )

                    Log.e("DownloadService", "Paused file: $url")
                }
            }

            "RESUME" -> {
                if (url != null) {
                    // Cancel existing job
                    activeJobs[url]?.cancel()
                    activeJobs.remove(url)
                    pausedUrls.remove(url)

                    launchCoroutine(
                        scope = scope,
                        coroutine = ResetDownloadCoroutine(this, url, null)
                    )
                }
            }
        }

        Log.e(
            "blbl",
            "onStartCommand called with action: $action, url: $url, fileName: $fileName, downloadId: $downloadId"
        )
        // After the process is killed, the system does not recreate the service for this command;
        // restarts rely on onCreate's unfinished-download coroutine.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    fun startDownload(url: String, fileName: String) {
        val startTime = System.currentTimeMillis()
        val progressTracker = LongRef()

        // Create progress notification
        val notificationId = System.currentTimeMillis().toInt()
        // An unsafe name returns before startForeground, so no notification or job is created.
        val file = fileInside(applicationContext.externalCacheDir, fileName) ?: run {
            Log.e("DownloadService", "Invalid file name: $fileName")
            return
        }
        startForeground(
            notificationId,
            buildProgressNotification(title = fileName, progress = 0)
        )

        // Start download job
        val downloadJob = DownloadFileJob(
            url = url,
            context = this,
            file = file,
            progressTracker = progressTracker,
            notificationId = notificationId,
            fileName = fileName,
            continuation = null
        )

        val job = launchCoroutine(
            scope = scope,
            coroutine = downloadJob
        )
        // A later START for the same URL replaces this entry.
        activeJobs[url] = job
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope cancels every download and notification coroutine it launched.
        scope.cancel()
    }

    fun buildProgressNotification(
        title: String,
        progress: Int,
    ): android.app.Notification {
        // Notification channels exist only from API 26, and re-creating an existing channel is
        // harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannelHelper.createChannel()
            val mgr = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            mgr.createNotificationChannel(channel)
        }

        val intent = Intent(this, DownloadActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // With request code 0 and FLAG_UPDATE_CURRENT, all these notifications share one
        // PendingIntent. FLAG_IMMUTABLE is required from Android 12.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationBuilder(this, "download_channel")
        builder.apply {
            setContentTitle(title)
            setContentIntent(pendingIntent)
            setSmallIcon(android.R.drawable.stat_sys_download)
            setOnlyAlertOnce(true)
            // Values of 100 or more give a dismissable completed notification. Lower values such
            // as 42 show an ongoing bar at 42 of 100.
            if (progress >= 100) {
                setContentText("دانلود تکمیل شد ✅")
                setAutoCancel(true)
                setOngoing(false)
            } else {
                setContentText("$progress% در حال دانلود...")
                setProgress(100, progress, false)
                setOngoing(true)
            }
        }
        return builder.build()
    }
}

// The launch form this service's calls take: each coroutine object runs in the given scope.
private fun launchCoroutine(scope: CoroutineScope, coroutine: suspend () -> Unit) = scope.launch { coroutine() }

/**
 * DownloadFileJob is started through its run method rather than invoked as a function.
 */
private fun launchCoroutine(scope: CoroutineScope, coroutine: DownloadFileJob) = scope.launch { coroutine.run() }

/**
 * ShowDownloadNotification is invoked directly inside the launched coroutine.
 */
private fun launchCoroutine(scope: CoroutineScope, coroutine: ShowDownloadNotification) = scope.launch { coroutine() }
