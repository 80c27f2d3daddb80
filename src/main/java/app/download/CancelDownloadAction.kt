/*
 * Cancels a download from the activity: removes its notification, sends the download service a
 * CANCEL intent carrying the file URL, then deletes the stored record.
 */
package app.download

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import shir.film.v1.download.DownloadActivity
import shir.film.v1.download.DownloadServiceExt2

suspend fun DownloadActivity.CancelDownloadAction(entity: DownloadEntity) {
    // إلغاء إشعار التنزيل إن وجد
    val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    manager.cancel(entity.notificationId)
    // إرسال أمر إلغاء التنزيل إلى الخدمة
    val intent = Intent(this, DownloadServiceExt2::class.java).apply {
        action = "CANCEL"
        // The service is told which download to stop by its URL, not by the notification id.
        putExtra("url", entity.fileUrl)
    }
    startService(intent)
    downloadDao.deleteDownload(entity)
}
