/*
 * Restarts one download from zero: finds its record by id, deletes its cached file, stores the
 * record with progress 0, unpaused, downloadedBytes -1 and an empty speed, calls startDownload
 * with the stored URL and name, then posts its notification. An unknown id returns with nothing
 * changed.
 */
package app.download

import android.util.Log

import java.io.File

import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import shir.film.v1.download.AppDatabase
import shir.film.v1.download.DownloadService

suspend fun DownloadService.resetDownload(id: String) {
    val dao = AppDatabase.getInstance(applicationContext).downloadDao()
    val download = dao.getDownloadByUrl(id) ?: return
    // حذف فایل جزئی
    val file = File(applicationContext.externalCacheDir, download.fileName)
    if (file.exists()) file.delete()
    // ریست اطلاعات
    dao.upsertDownload(
        download.copy(
            progress = 0,
            isPaused = false,
            downloadedBytes = -1L,
            downloadSpeed = ""
        )
    )
    // شروع مجدد دانلود
    startDownload(download.fileUrl, download.fileName)
    // نمایش اعلان در نخ اصلی
    withContext(Dispatchers.Main) {
        // Runs on the main dispatcher, after the record reset and the startDownload call made in
        // the caller's context.
        showDownloadNotification(download)
    }
    Log.e("DownloadService", "Download reset and restarted: $id")
}

/** The form DownloadService launches it in. */
fun ResetDownloadCoroutine(service: DownloadService, id: String, continuation: Continuation<*>?): suspend () -> Unit =
    { service.resetDownload(id) }
