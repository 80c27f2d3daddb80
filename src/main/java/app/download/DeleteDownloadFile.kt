/*
 * Restarts one stored download from scratch. It looks up the row by its URL key, cancels its
 * notification, deletes the partial file from the external cache directory, resets the row's
 * progress fields and then asks the service to start the download again.
 */
package app.download

import android.app.NotificationManager
import android.content.Context
import java.io.File
import shir.film.v1.download.AppDatabase
import shir.film.v1.download.DownloadServiceExt2

internal class DeleteDownloadFile(
    private val service: DownloadServiceExt2,
    private val key: String
) {
    suspend operator fun invoke() {
        // A missing row ends the call before anything is cancelled or deleted.
        val item =
            AppDatabase.instance.getDatabase(service.applicationContext).downloadDao().getDownloadByUrl(
                key
            ) ?: return
        val notificationManager =
            service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(item.notificationId)
        // The file is deleted only when it exists, and the result of the delete is not checked.
        File(service.applicationContext.externalCacheDir, item.fileName).takeIf(File::exists)?.delete()
        // Reset state and then trigger service start for a fresh download
        AppDatabase.instance.getDatabase(service.applicationContext).downloadDao().upsertDownload(
            item.copy(
                progress = 0,
                isPaused = false,
                downloadedBytes = -1L,
                status = ""
            )
        )
        service.startDownload(key, item.fileName)
    }
}
