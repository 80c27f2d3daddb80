/*
 * Runs file downloads keyed by URL as an Android service, driven by the START, PAUSE, CANCEL,
 * RESUME and RETRY intent actions, and hands each piece of work to a helper object launched on one
 * shared IO coroutine scope. The downloads map is the shared state: startDownload adds a task,
 * CANCEL removes one, and onDestroy cancels and clears them all. A finished file goes through
 * saveFileWithMediaStore. On Android Q and later it uses MediaStore for .mp4/.mkv names and a
 * public Downloads copy for other names; below Q it uses legacy storage; if either path throws, it
 * falls back to app-specific storage. Notifications are built on "download_channel", and
 * startDownload puts the service in the foreground.
 */
package shir.film.v1.download

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.os.Environment
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import app.download.DeleteDownloadFile
import app.download.DismissDownloadNotification
import app.download.DownloadTask
import app.download.ResumeDownloadTask
import app.download.ResumePendingDownloads
import app.download.RetryDownload
import app.download.RunDownloadTask
import app.download.ShowDownloadProgress
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import notification.NotificationChannelHelper

class DownloadServiceExt2 : Service() {

    /**
     * Shared by every helper launched from this service and cancelled in onDestroy, so work still
     * running stops when the service is destroyed.
     */
    val scope = CoroutineScope(Dispatchers.IO + Job())


    /**
     * Keyed by download URL; startDownload returns early for a URL already present, so there is at
     * most one task per URL.
     */
    val downloads = mutableMapOf<String, DownloadTask>()




    override fun onBind(intent: Intent?): IBinder? = null

    /** RunDownloadTask's name for the tasks kept in downloads. */
    val activeJobs get() = downloads

    fun isNetworkAvailable() = isNetworkAvailable(this)

    /**
     * Completion callback: routes the finished temp file through the companion's storage chooser,
     * passing this service as the context.
     */
    fun onDownloadComplete(fileName: String, file: File) = saveFileWithMediaStore(this, fileName, file)

    override fun onCreate() {
        super.onCreate()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannelHelper.createChannel()
            NotificationChannelHelper.configureChannel(channel)
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

        // Pending downloads are picked up on the IO scope as soon as the service is created,
        // before any start command arrives.
        scope.launch { ResumePendingDownloads(this@DownloadServiceExt2)() }
    }





    /**
     * A missing url (or fileName for START) turns the action into a no-op. START_NOT_STICKY means
     * the system does not recreate the service after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        val fileName = intent?.getStringExtra("fileName")
        val url = intent?.getStringExtra("url")

        when (action) {
            "START" -> if (url != null && fileName != null) startDownload(url, fileName)
            "PAUSE" -> if (url != null) {
                val task = downloads[url]
                // With a live task, PAUSE only calls updateProgress on it; with no task in the
                // map, ShowDownloadProgress is launched for the URL instead.
                task?.updateProgress()
                if (task == null) {
                    scope.launch { ShowDownloadProgress(this@DownloadServiceExt2, url)() }
                }
            }
            "CANCEL" -> if (url != null) {
                val task = downloads[url]
                // The map entry is removed and the notification dismissed even when no task was
                // found for the URL.
                task?.cancel()
                downloads.remove(url)
                scope.launch { DismissDownloadNotification(this@DownloadServiceExt2, url)() }
            }
            "RESUME" -> if (url != null) {
                val task = downloads[url]
                if (task != null) {
                    // ادامه دانلودی که pause شده
                    task.progressStarted = false
                    // ResumeDownloadTask runs on the Main dispatcher and is driven by calling
                    // invokeSuspend directly with Unit. progressStarted is reset first, so the
                    // task starts its progress again.
                    scope.launch(Dispatchers.Main) { ResumeDownloadTask(this@DownloadServiceExt2, task.entity, null).invokeSuspend(Unit) }
                } else {
                    // No task in memory for this URL, for example after the service was recreated,
                    // so RetryDownload handles it from the URL alone.
                    scope.launch { RetryDownload(this@DownloadServiceExt2, url)() }
                }
            }
            "RETRY" -> if (url != null) {
                // RETRY only launches DeleteDownloadFile for the URL; it does not start a new task
                // here.
                scope.launch { DeleteDownloadFile(this@DownloadServiceExt2, url)() }
            }
        }
        return START_NOT_STICKY
    }





    fun saveToMediaStore(file: File, fileName: String) {
        Log.e("DownloadService", "saveFileWithMediaStoreNew" + fileName)
        val mimeType = mimeTypeFor(fileName)
        val values = android.content.ContentValues().apply {
            put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(android.provider.MediaStore.MediaColumns.MIME_TYPE, mimeType)
            // IS_PENDING=1 keeps the new row hidden from other apps until the update below clears
            // it after the copy.
            put(android.provider.MediaStore.MediaColumns.IS_PENDING, 1)
        }

        val resolver = applicationContext.contentResolver
        val uri = resolver.insert(
            android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI,
            values
        ) ?: throw IOException("Failed to create MediaStore entry")

        var saved = false
        try {
            resolver.openOutputStream(uri)?.use { outputStream ->
                FileInputStream(file).use { inputStream ->
                    inputStream.copyTo(outputStream)
                }
            }
                ?: throw IOException("No output stream for $uri")

            // Clearing values first makes the update change only IS_PENDING and leaves the name
            // and MIME type as inserted.
            values.clear()
            values.put(android.provider.MediaStore.MediaColumns.IS_PENDING, 0)
            resolver.update(uri, values, null, null)
            saved = true

        } catch (e: Exception) {
            Log.e("DownloadService", "saveFileWithMediaStoreNew Exception" + e.message)
            // The half-written entry goes, and the temp file stays for the caller's fallback.
            resolver.delete(uri, null, null)
            throw e
        } finally {
            if (saved) file.delete()
        }
    }



    fun saveToLegacyStorage(file: File, fileName: String) {
        Log.e("DownloadService", "saveFileLegacy" + fileName)
        val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val destFile = fileInside(downloadsDir, fileName)

        // copyTo is called without overwrite, so an existing file of the same name throws, and the
        // caller's app-storage fallback takes over.
        file.copyTo(destFile)
        file.delete()

        // Scanning the copied path makes the file show up in the media index, since no MediaStore
        // row is written on this path.
        MediaScannerConnection.scanFile(
            applicationContext,
            arrayOf(destFile.absolutePath),
            arrayOf(mimeTypeFor(fileName)),
            null
        )
    }

    // Copies the file into the public Downloads folder; the temp file is removed once copied
    fun saveTextFile(file: File, fileName: String) {
        val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        try {
            val destFile = fileInside(downloadsDir, fileName)
            // As in legacy saving, copyTo without overwrite throws when the name already exists in
            // Downloads.
            file.copyTo(destFile)
            MediaScannerConnection.scanFile(
                applicationContext,
                arrayOf(destFile.absolutePath),
                arrayOf(mimeTypeFor(fileName)),
                null
            )
            file.delete()
        } catch (e: Exception) {
            Log.e("DownloadService", "Error saving text file: ${e.message}")
            // Rethrown with the temp file kept, so the caller's fallback can save it.
            throw e
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // The scope is cancelled before the tasks, so no helper keeps running while the map is
        // cleared.
        scope.cancel()
        downloads.values.forEach { it.cancel() }
        downloads.clear()
    }
    companion object {
        const val DEFAULT_ID = 0

        /**
         * Resolves fileName against dir and rejects anything whose canonical path is not strictly
         * below dir. Example: dir /sdcard/Download with "../Download2/a.mp4" canonicalises to
         * /sdcard/Download2/a.mp4. That path fails the prefix "/sdcard/Download/" because the
         * separator is required, so the call throws.
         */
        private fun fileInside(dir: File, fileName: String): File {
            val destFile = File(dir, fileName)
            val basePath = dir.canonicalPath
            val destPath = destFile.canonicalPath
            if (!destPath.startsWith(basePath + File.separator)) {
                throw IOException("Invalid file name: $fileName")
            }
            return destFile
        }

        fun mimeTypeFor(fileName: String): String {
            // Only the text after the last dot is used, lowercased: "Movie.MKV" gives "mkv", which
            // maps to video/x-matroska. A name with no dot gives an empty extension and falls to
            // application/octet-stream.
            val ext = fileName.substringAfterLast('.', "").lowercase()
            return when (ext) {
                "ass" -> "text/plain"
                "srt" -> "text/plain"
                "vtt" -> "text/vtt"
                "mkv" -> "video/x-matroska"
                "mp4", "m4v" -> "video/mp4"
                "zip" -> "application/zip"
                "pdf" -> "application/pdf"
                "mp3" -> "audio/mpeg"
                "jpg", "jpeg" -> "image/jpeg"
                "png" -> "image/png"
                "apk" -> "application/vnd.android.package-archive"
                else -> "application/octet-stream"
            }
        }


        fun saveFileWithMediaStore(context: DownloadServiceExt2, fileName: String, file: File) {
            Log.e("DownloadService", "saveFileWithMediaStore" + fileName)
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    // This test is case-sensitive, unlike mimeTypeFor, so "a.MP4" goes to
                    // saveTextFile, not the MediaStore path.
                    if (fileName.endsWith(".mp4") || fileName.endsWith(".mkv")) {
                        context.saveToMediaStore(file, fileName)
                    } else context.saveTextFile(file, fileName)
                } else {
                    context.saveToLegacyStorage(file, fileName)
                }
            } catch (e: Exception) {
                // نهایی‌ترین روش - ذخیره ساده
                Log.e("DownloadService", "Error saving file: ${e.message}")
                try {
                    // getExternalFilesDir returns null when shared storage is unavailable, so the
                    // fallback uses filesDir/downloads, created with mkdirs only in that case.
                    val externalDir = context.applicationContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                        ?: context.applicationContext.filesDir.resolve("downloads").apply { mkdirs() }

                    val destFile = fileInside(externalDir, fileName)
                    file.copyTo(destFile)
                    file.delete()

                } catch (e2: Exception) {
                    Log.e("DownloadService", "Simple save failed: ${e2.message}")
                    // The first exception is only logged; the caller sees the fallback's
                    // exception.
                    throw e2
                }
            }
        }


        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Returns true only when there is an active network and it advertises the INTERNET
            // capability; no active network gives false at once.
            val network = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            return capabilities?.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        }
    }
    fun startDownload(url: String, fileName: String) {
        if (downloads.containsKey(url)) return


        // The current time in milliseconds, truncated to Int, serves as the notification id.
        // updateNotification reuses this id through the task, so later updates replace this
        // notification.
        val notificationId = System.currentTimeMillis().toInt()


        val task = DownloadTask(this, url, fileName, notificationId)
        // The task goes into the map before its coroutine launches, so a second START for the same
        // URL is ignored even while the first is still starting.
        downloads[url] = task
        scope.launch { RunDownloadTask(task, this@DownloadServiceExt2, url)() }



        // Request code 0 with FLAG_UPDATE_CURRENT makes every download's notification share one
        // PendingIntent that opens DownloadActivity.
        val pendingIntent = PendingIntent.getActivity(
            this, 0,
            Intent(this, DownloadActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification = NotificationCompat.Builder(this, "download_channel")
            .apply {
                setContentTitle(fileName)
                setContentIntent(pendingIntent)
                setSmallIcon(android.R.drawable.stat_sys_download)
                setOnlyAlertOnce(true)
                setContentText("0% در حال دانلود...")
                setProgress(100, 0, false)
                setOngoing(true)
            }
            .build()
        // Each new download calls startForeground again with its own id and initial 0%
        // notification.
        startForeground(notificationId, notification)
    }
    fun updateNotification(
        fileName: String, progress: Int, notificationId: Int,
        subtitle: String = "", isPaused: Boolean = false
    ) {
        val pendingIntent = PendingIntent.getActivity(
            this, 0,
            Intent(this, DownloadActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val builder = NotificationCompat.Builder(applicationContext, "download_channel")
            .apply {
                setContentTitle(fileName)
                // Paused wins over completed: a paused task at 100% still shows the paused text.
                // Example: progress 45 with subtitle "2 MB/s" shows "45% ..." followed by "(2
                // MB/s)".
                setContentText(
                    when {
                        isPaused -> "⏸ دانلود متوقف شده"
                        progress >= 100 -> "دانلود تکمیل شد ✅"
                        else -> "$progress% در حال دانلود... ${if (subtitle.isNotEmpty()) "($subtitle)" else ""}"
                    }
                )
                // Once progress reaches 100, max becomes 0, which removes the progress bar from
                // the notification.
                setProgress(if (progress < 100) 100 else 0, progress, false)
                // Only a running, unfinished download is ongoing, so paused or completed
                // notifications can be swiped away.
                setOngoing(progress < 100 && !isPaused)
                setContentIntent(pendingIntent)
                setSmallIcon(android.R.drawable.stat_sys_download)
                setOnlyAlertOnce(true)
            }
        val manager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(notificationId, builder.build())
    }
}
