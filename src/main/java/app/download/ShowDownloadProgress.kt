/*
 * Refreshes a download's progress notification from its stored row, using the row's file name,
 * progress and notification id. A missing row leaves the notification untouched.
 */
package app.download

import shir.film.v1.download.AppDatabase
import shir.film.v1.download.DownloadServiceExt2

internal class ShowDownloadProgress(private val service: DownloadServiceExt2, private val key: String) {
    suspend operator fun invoke() {
        val item = AppDatabase.instance.getDatabase(service.applicationContext).downloadDao().getDownloadByUrl(key)
            ?: return
        service.updateNotification(
            fileName = item.fileName,
            progress = item.progress,
            notificationId = item.notificationId
        )
    }
}
