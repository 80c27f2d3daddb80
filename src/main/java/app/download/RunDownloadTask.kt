/*
 * Runs a DownloadTask's download and turns any failure into a log entry and a toast on the main
 * thread, rather than an exception for the caller.
 */
package app.download

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import shir.film.v1.download.DownloadServiceExt2

internal class RunDownloadTask(
    private val task: DownloadTask,
    private val service: DownloadServiceExt2,
    private val key: String
) {
    suspend operator fun invoke() {
        try {
            task.runDownload()
        } catch (e: Exception) {
            Log.e("DownloadService", "Download failed", e)
            withContext(Dispatchers.Main) { DownloadFailedToastEn(service, e)() }
        } finally {
            // The key is cleared from activeJobs in finally, so this happens whether the download
            // finishes, fails or is cancelled.
            service.activeJobs.remove(key)
        }
    }
}

/** The failure toast, run where it is called. */
private fun DownloadFailedToastEn(service: DownloadServiceExt2, e: Exception) = { DownloadFailedToastEn(service, e, null).invokeSuspend(Unit) }
