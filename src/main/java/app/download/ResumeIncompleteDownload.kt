package app.download

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import shir.film.v1.download.AppDatabase
import shir.film.v1.download.DownloadServiceExt3

// أداة مساعدة: معالجة تنزيل غير مكتمل حسب عنوان الرابط
suspend fun DownloadServiceExt3.ResumeIncompleteDownload(url: String) {
    // Only an existing row below 100 percent is acted on; finished or unknown URLs are ignored.
    val db = AppDatabase.getDatabase(applicationContext)
    val entity = db.downloadDao().getDownloadByUrl(url)
    if (entity != null && entity.progress < 100) {
        // التبديل إلى الخيط الرئيسي
        withContext(Dispatchers.Main) {
            // UpdateDownloadProgress runs on the main thread.
            UpdateDownloadProgress(entity)
        }
    }
}

/** The form DownloadServiceExt3 launches it in. */
@JvmName("resumeIncompleteDownloadOf")
suspend fun ResumeIncompleteDownload(service: DownloadServiceExt3, url: String) = service.ResumeIncompleteDownload(url)
