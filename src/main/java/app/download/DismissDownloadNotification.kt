/*
 * Removes one download from the list: when a row exists for the URL key, its notification is
 * cancelled and the row is deleted. The downloaded file is not touched here.
 */
package app.download

import android.app.NotificationManager
import android.content.Context
import shir.film.v1.download.AppDatabase
import shir.film.v1.download.DownloadServiceExt2

internal class DismissDownloadNotification(private val service: DownloadServiceExt2, val key: String) {
    suspend operator fun invoke() {
        val item = AppDatabase.instance.getDatabase(service.applicationContext).downloadDao().getDownloadByUrl(key)
            ?: return
        (service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .cancel(item.notificationId)
        AppDatabase.instance.getDatabase(service.applicationContext).downloadDao()
            .deleteDownload(key)
    }
}
