/*
 * Posts a notification for a download at zero progress, titled by its file name and sent under the
 * record's own notificationId.
 */
package app.download

import android.app.NotificationManager
import android.content.Context

import shir.film.v1.download.DownloadService

suspend fun DownloadService.showDownloadNotification(
    download: DownloadEntity,
) {
    val notification = buildProgressNotification(download.fileName, 0)
    val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    nm.notify(download.notificationId, notification)
}
