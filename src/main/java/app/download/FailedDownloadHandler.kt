/*
 * Makes one retry of a download through the service and handles its failure. An exception is
 * logged, shown as a toast on the main thread, and written to the download's row as paused with an
 * error status. In every case the key is then removed from the service's activeDownloads.
 */
package app.download

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import shir.film.v1.download.AppDatabase
import shir.film.v1.download.DownloadServiceExt3

internal class FailedDownloadHandler(
    private val task: DownloadTask2,
    private val service: DownloadServiceExt3,
    private val fileName: String,
    private val key: String
) {
    suspend operator fun invoke() {
        try {
            service.retryDownload(task)
        } catch (e: Exception) {
            Log.e(service.tag, "Download failed for ${fileName}: ${e.message}", e)
            withContext(Dispatchers.Main) { DownloadFailedToastFa(service, e)() }
            // The row is updated only if one still exists for the key. The status embeds the
            // exception message, which may be null; in that case it reads "error: null".
            AppDatabase.instance.getDatabase(service.applicationContext).downloadDao()
                .getDownloadByUrl(key)?.let {
                    AppDatabase.instance.getDatabase(service.applicationContext).downloadDao()
                        .upsertDownload(
                            it.copy(
                                isPaused = true,
                                status = "error: ${e.message}"
                            )
                        )
                }
        } finally {
            service.activeDownloads.remove(key)
        }
    }
}

/** The failure toast, run where it is called. */
private fun DownloadFailedToastFa(service: DownloadServiceExt3, e: Exception) = { DownloadFailedToastFa(service, e, null).invokeSuspend(Unit) }
