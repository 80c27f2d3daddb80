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
