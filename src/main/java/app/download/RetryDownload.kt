/*
 * Resumes one stored download by URL key, but only when its row exists and its progress is below
 * 100. Finished or unknown downloads are ignored.
 */
package app.download

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import shir.film.v1.download.AppDatabase
import shir.film.v1.download.DownloadServiceExt2

internal class RetryDownload(private val service: DownloadServiceExt2, private val key: String) {
    suspend operator fun invoke() {
        AppDatabase.instance.getDatabase(service.applicationContext).downloadDao()
            .getDownloadByUrl(key)?.let { item ->
                if (item.progress < 100) {
                    // The resume step runs on the main dispatcher, and this call suspends until it
                    // returns.
                    withContext(Dispatchers.Main) { ResumeDownloadTask(service, item, null).invokeSuspend(Unit) }
                }
            }
    }
}
