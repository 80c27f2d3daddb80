/*
 * Posts a progress notification at 100 whose text is the status message, under notificationId,
 * replacing any earlier notification with that id.
 */
package app.download

import android.app.NotificationManager
import android.content.Context

import shir.film.v1.download.DownloadService

suspend fun DownloadService.notifyStatus(status: String, notificationId: Int) {
    val notification = this.buildProgressNotification(status, 100)
    val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    nm.notify(notificationId, notification)
}
