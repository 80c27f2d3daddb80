/*
 * Cancels one download by id: looks up its record, cancels its notification, deletes the record,
 * then deletes the part file in the external cache dir. An unknown id returns before anything
 * changes.
 */
package app.download

import android.app.NotificationManager
import android.content.Context
import android.util.Log

import java.io.File

import shir.film.v1.download.AppDatabase
import shir.film.v1.download.DownloadServiceExt3

suspend fun DownloadServiceExt3.deletePartialFile(id: String) {
    val dao = AppDatabase.getInstance(applicationContext).downloadDao()
    val download = dao.getDownloadByUrl(id) ?: return

    // Cancel notification
    val notificationManager =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.cancel(download.notificationId)

    // حذف اطلاعات در پس‌زمینه
    dao.deleteDownloadByUrl(id)

    // The name comes from the record fetched before the delete, so the path fileName plus
    // partialSuffix is still known after the row is gone.
    val partialFile = File(
        applicationContext.externalCacheDir,
        download.fileName + partialSuffix
    )
    if (partialFile.exists()) {
        Log.d(tag, "Deleting partial file: ${partialFile.absolutePath}")
        partialFile.delete()
    }
}

/** The form DownloadServiceExt3 launches it in. */
suspend fun DeletePartialFileCoroutine(service: DownloadServiceExt3, id: String) = service.deletePartialFile(id)
