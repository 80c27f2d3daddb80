/*
 * Marks one stored download as paused and posts its progress notification again, built from the
 * row's file name and progress. Nothing happens when no row exists for the key. The secondary
 * constructor ignores its continuation and builds the same object as the primary one.
 */
package app.download

import android.app.NotificationManager
import android.content.Context
import kotlin.coroutines.Continuation
import shir.film.v1.download.AppDatabase
import shir.film.v1.download.DownloadService

internal class ShowDownloadNotification(
    private val service: DownloadService,
    private val key: String
) {
    /** The form DownloadService launches it in. */
    constructor(service: DownloadService, key: String, continuation: Continuation<*>?) : this(service, key)

    suspend operator fun invoke() {
        val item =
            AppDatabase.instance.getDatabase(service.applicationContext).downloadDao().getDownloadByUrl(
                key
            ) ?: return
        AppDatabase.instance.getDatabase(service.applicationContext).downloadDao().upsertDownload(
            item.copy(isPaused = true)
        )
        val notification =
            service.buildProgressNotification(item.fileName, item.progress)
        val notificationManager =
            service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posting under the row's notificationId replaces this download's current notification
        // instead of adding a second one.
        notificationManager.notify(item.notificationId, notification)
    }
}
