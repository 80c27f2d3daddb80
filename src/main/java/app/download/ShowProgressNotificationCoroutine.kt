/*
 * Builds a notification for the file name at the given progress and posts it under notificationId,
 * replacing any earlier one with that id.
 */
package app.download

import android.app.NotificationManager
import android.content.Context

import shir.film.v1.download.DownloadService

suspend fun DownloadService.showProgressNotification(
    fileName: String,
    progress: Int,
    notificationId: Int
) {
    val notification = buildProgressNotification(fileName, progress)
    val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    nm.notify(notificationId, notification)
}
