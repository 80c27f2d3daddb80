package app.download

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import java.io.File
import shir.film.v1.download.AppDatabase
import shir.film.v1.download.DownloadServiceExt3

/**
 * محاولة إعادة تنزيل عنصر:
 * - إلغاء الإشعار القديم.
 * - حذف الملف الجزئي إن وُجد، وإعادة تعيين حالة السجل، ثم بدء التحميل من جديد.
 */
suspend fun DownloadServiceExt3.RetryPartialDownload(url: String) {
    val db = AppDatabase.getDatabase(applicationContext)
    // Nothing happens for a URL that has no stored row.
    val entity = db.downloadDao().getDownloadByUrl(url) ?: return
    val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    manager.cancel(entity.notificationId)

    // حذف أي ملف جزئي قديم لضمان إعادة تحميل نظيفة
    val partialFile = File(applicationContext.externalCacheDir, entity.fileName + partialSuffix)
    // A missing partial file is not an error; the row is still reset.
    if (partialFile.exists()) {
        Log.d(tag, "Deleting partial file for retry: ${partialFile.absolutePath}")
        partialFile.delete()
    }

    // إعادة تعيين حالة السجل الحالي مع الحفاظ على المعرف
    AppDatabase.getDatabase(applicationContext).downloadDao()
        .upsertDownload(entity.copy(progress = 0, downloadedBytes = 0, isPaused = false, totalBytes = -1L, downloadSpeed = ""))

    // بدء تحميل جديد
    startDownload(url, entity.fileName)
}

/** The form DownloadServiceExt3 launches it in. */
@JvmName("retryPartialDownloadOf")
suspend fun RetryPartialDownload(service: DownloadServiceExt3, url: String) = service.RetryPartialDownload(url)
