/*
 * Calls startDownload for each stored download that is not paused and below 100 progress, using
 * its stored URL and file name.
 */
package app.download

import kotlin.coroutines.Continuation
import shir.film.v1.download.AppDatabase
import shir.film.v1.download.DownloadService

suspend fun DownloadService.restartUnfinishedDownloads() {
    val dao = AppDatabase.getInstance(applicationContext).downloadDao()
    val entities = dao.getAllDownloads()
    entities.forEach { entity ->
        if (!entity.isPaused && entity.progress < 100) {
            startDownload(entity.fileUrl, entity.fileName)
        }
    }
}

/** The form DownloadService launches it in. */
fun RestartUnfinishedDownloadsCoroutine(service: DownloadService, continuation: Continuation<*>?): suspend () -> Unit =
    { service.restartUnfinishedDownloads() }
