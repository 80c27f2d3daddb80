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

    // Only isPaused changes; other fields keep their stored values.
    dao.upsertDownload(
        existing.copy(
            isPaused = false
        )
    )
}

/** The form DownloadServiceExt3 launches it in. */
suspend fun SaveDownloadStateCoroutine(service: DownloadServiceExt3, task: DownloadTask2) = service.saveDownloadState(task)
