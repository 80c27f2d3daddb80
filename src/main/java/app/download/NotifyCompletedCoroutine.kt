/*
 * Posts a progress notification at 100 for the file name under notificationId, replacing any
 * earlier notification that used the same id.
 */
package app.download

import android.app.NotificationManager
import android.content.Context

import shir.film.v1.download.DownloadService

suspend fun DownloadService.notifyCompleted(fileName: String, notificationId: Int) {
    val notification = this.buildProgressNotification(fileName, 100)
    val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    nm.notify(notificationId, notification)
}
