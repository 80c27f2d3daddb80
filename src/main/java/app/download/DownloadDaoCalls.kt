package app.download

import androidx.room.CoroutinesRoom

// The Kotlin callers' forms of DownloadDao and DownloadEntity: the DAO's deletes and the
// entity's copy with named arguments.

/** Deletes the row of the entity's fileUrl (DownloadWriteTask's delete kind). */
suspend fun DownloadDao.deleteDownload(entity: DownloadEntity) {
    CoroutinesRoom.execute(database, true, DownloadWriteTask(this, entity, 1))
}

/** Deletes the row of this fileUrl; the delete statement binds the URL alone. */
suspend fun DownloadDao.deleteDownload(fileUrl: String) =
    deleteDownload(DownloadEntity(0, 0, "", fileUrl, 0, false, 0, 0, ""))

suspend fun DownloadDao.deleteDownloadByUrl(fileUrl: String) = deleteDownload(fileUrl)

/** `status` is the callers' name for downloadSpeed, which holds the speed or a failure reason. */
fun DownloadEntity.copy(
    downloadId: Int = this.downloadId,
    notificationId: Int = this.notificationId,
    fileName: String = this.fileName,
    fileUrl: String = this.fileUrl,
    progress: Int = this.progress,
    isPaused: Boolean = this.isPaused,
    downloadedBytes: Long = this.downloadedBytes,
    totalBytes: Long = this.totalBytes,
    downloadSpeed: String = this.downloadSpeed,
    status: String = downloadSpeed,
) = DownloadEntity(downloadId, notificationId, fileName, fileUrl, progress, isPaused, downloadedBytes, totalBytes, status)

/**
 * The constructor with the names that the Kotlin callers give: `id` for downloadId, and `fileUrl`
 * or `url`, `downloadedBytes` or `bytesDownloaded`, whichever the caller names.
 */
fun DownloadEntity(
    id: Int,
    notificationId: Int,
    fileName: String,
    fileUrl: String = "",
    progress: Int,
    isPaused: Boolean,
    downloadedBytes: Long = 0,
    totalBytes: Long,
    downloadSpeed: String,
    url: String = fileUrl,
    bytesDownloaded: Long = downloadedBytes,
) = DownloadEntity(id, notificationId, fileName, url, progress, isPaused, bytesDownloaded, totalBytes, downloadSpeed)
