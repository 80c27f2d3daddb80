package app.download

import android.util.Log

import shir.film.v1.download.AppDatabase
import shir.film.v1.download.DownloadServiceExt3

suspend fun DownloadServiceExt3.retryDownload(task: DownloadTask2) {
    try {
        try {
            // Check if we're resuming a partial download
            val dao = AppDatabase.getInstance(applicationContext).downloadDao()
            val existing = dao.getDownloadByUrl(task.url)

            // Saved counts are applied only when both the record and the part file exist;
            // otherwise the task keeps its own counters. The part file's length is what was
            // written: the record's count can lag behind it by the bytes since its last update.
            if (existing != null && task.partFile.exists()) {
                task.bytesDownloaded = task.partFile.length()
                task.totalBytes = existing.totalBytes
                Log.d(
                    tag,
                    "Resuming download from ${task.bytesDownloaded}/${task.totalBytes} bytes for ${task.fileName}"
                )
            }

            task.downloadWithRetry()

        } catch (e: Exception) {
            Log.e(tag, "Download failed: ${e.message}", e)
            // Report the failure only for downloads that are neither paused nor cancelled
            if (!task.paused && !task.cancelled) {
                task.reportFailure("Error: ${e.message}")
            }
            // Rethrown after logging, so callers still see the failure.
            throw e
        }

    } finally {
        // Runs on every exit path, including rethrown errors and cancellation.
        task.closeResources()


    }
}
