/*
 * Restarts every stored download that is not paused and is below 100 percent progress, asking the
 * service to start each one by its URL and file name.
 */
package app.download

import shir.film.v1.download.AppDatabase
import shir.film.v1.download.DownloadServiceExt2

internal class ResumePendingDownloads(private val service: DownloadServiceExt2) {
    suspend operator fun invoke() {
        AppDatabase.instance.getDatabase(service.applicationContext).downloadDao().getAllDownloads()
            .filter { !it.isPaused && it.progress < 100 }
            .forEach { service.startDownload(it.fileUrl, it.fileName) }
    }
}
