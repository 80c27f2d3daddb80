package app.download

import shir.film.v1.download.AppDatabase
import shir.film.v1.download.DownloadServiceExt3

// DownloadServiceExt3's pause, restore and resume of stored rows.

/** Marks a stored unfinished row paused, with the paused notification; a live task pauses itself. */
suspend fun PauseDownloadTask(service: DownloadServiceExt3, url: String) {
    val dao = AppDatabase.getDatabase(service.applicationContext).downloadDao()
    val row = dao.getDownloadByUrl(url)?.takeIf { it.progress < 100 } ?: return
    dao.upsertDownload(row.copy(isPaused = true))
    service.updateNotification(row.fileName, row.progress, row.notificationId, isPaused = true)
}

/** On create: the stored rows neither paused nor finished start again. */
suspend fun RestoreDownloadsTask(service: DownloadServiceExt3) {
    AppDatabase.getDatabase(service.applicationContext).downloadDao().getAllDownloads()
        .filter { !it.isPaused && it.progress < 100 }
        .forEach { service.startDownload(it.fileUrl, it.fileName) }
}

/** Starts a stored unfinished row again; its task resumes from the saved bytes. */
fun DownloadServiceExt3.UpdateDownloadProgress(entity: DownloadEntity) = startDownload(entity.fileUrl, entity.fileName)
