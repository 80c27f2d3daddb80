package app.download

import shir.film.v1.download.AppDatabase
import shir.film.v1.download.DownloadServiceExt3

/**
 * Missing records return early, so this never inserts a row.
 */
suspend fun DownloadServiceExt3.saveDownloadState(task: DownloadTask2) {
    val dao = AppDatabase.getInstance(applicationContext).downloadDao()

    // Only update existing records
    val existing = dao.getDownloadByUrl(task.url) ?: return

    // The task's pause state and progress are stored; other fields keep their stored values.
    dao.upsertDownload(
        existing.copy(
            isPaused = task.isPaused,
            downloadedBytes = task.bytesDownloaded,
            totalBytes = task.totalBytes,
            // As in the download loop, only a finished download reports 100.
            progress = if (task.totalBytes > 0) minOf(99, (task.bytesDownloaded * 100 / task.totalBytes).toInt()) else 0
        )
    )
}

/** The form DownloadServiceExt3 launches it in. */
suspend fun SaveDownloadStateCoroutine(service: DownloadServiceExt3, task: DownloadTask2) = service.saveDownloadState(task)
