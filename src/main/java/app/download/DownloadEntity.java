/*
 * Immutable record of one download: its ids, file name and URL, progress, pause flag, byte counts
 * and speed text. The constructor rejects null strings. copy$default builds a changed copy,
 * choosing each field through a bit mask. equals, hashCode and toString each cover all nine
 * fields, so entities with equal fields are interchangeable as keys.
 */
package app.download;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadEntity {

  public final int downloadId;

  public final int notificationId;

  public final String fileName;

  public final String fileUrl;

  public final int progress;

  public final boolean isPaused;

  public final long downloadedBytes;

  public final long totalBytes;

  public final String downloadSpeed;

  /**
   * fileName, fileUrl and downloadSpeed must be non-null; a null in any of them throws at once, so
   * every built entity has all three strings set.
   */
  public DownloadEntity(int downloadId, int notificationId, String fileName, String fileUrl, int progress, boolean isPaused, long downloadedBytes, long totalBytes, String downloadSpeed) {
    Intrinsics.checkNotNullParameter(fileName, "fileName");
    Intrinsics.checkNotNullParameter(fileUrl, "fileUrl");
    Intrinsics.checkNotNullParameter(downloadSpeed, "downloadSpeed");
    this.downloadId = downloadId;
    this.notificationId = notificationId;
    this.fileName = fileName;
    this.fileUrl = fileUrl;
    this.progress = progress;
    this.isPaused = isPaused;
    this.downloadedBytes = downloadedBytes;
    this.totalBytes = totalBytes;
    this.downloadSpeed = downloadSpeed;
  }

  /**
   * Mask bits run in field order, from 1 for downloadId up to 256 for downloadSpeed. A set bit
   * keeps the source's value; a clear bit takes the argument, or 0 or null where no argument
   * exists. Example: mask 510 sets every bit but 1, so only downloadId comes from newDownloadId.
   */
  public static DownloadEntity copy$default(DownloadEntity downloadEntity, int newDownloadId, boolean newIsPaused, long newTotalBytes, String newDownloadSpeed, int mask) {
    long downloadedBytes;
    long totalBytes;
    // Bits 4 and 8 must be set, because a clear bit leaves fileName or fileUrl null and the checks
    // below throw; bit 256 must likewise be set unless newDownloadSpeed is non-null.
    String fileName = null;
    int downloadId = 0 != (mask & 1) ? downloadEntity.downloadId : newDownloadId;
    int notificationId = 0 != (mask & 2) ? downloadEntity.notificationId : 0;
    if(0 != (mask & 4)) {
      fileName = downloadEntity.fileName;
    }
    String fileUrl = 0 != (mask & 8) ? downloadEntity.fileUrl : null;
    int progress = 0 != (mask & 16) ? downloadEntity.progress : 0;
    boolean isPaused = 0 != (mask & 32) ? downloadEntity.isPaused : newIsPaused;
    if(0 != (mask & 64)) {
      downloadedBytes = downloadEntity.downloadedBytes;
    }
    else {
      downloadedBytes = 0;
    }
    if(0 != (mask & 128)) {
      totalBytes = downloadEntity.totalBytes;
    }
    else {
      totalBytes = newTotalBytes;
    }
    String downloadSpeed = 0 != (mask & 256) ? downloadEntity.downloadSpeed : newDownloadSpeed;
    downloadEntity.getClass();
    Intrinsics.checkNotNullParameter(fileName, "fileName");
    Intrinsics.checkNotNullParameter(fileUrl, "fileUrl");
    Intrinsics.checkNotNullParameter(downloadSpeed, "downloadSpeed");
    return new DownloadEntity(downloadId, notificationId, fileName, fileUrl, progress, isPaused, downloadedBytes, totalBytes, downloadSpeed);
  }

  @Override
  public final boolean equals(Object other) {
    if(this == other) {
      return true;
    }
    if(!(other instanceof DownloadEntity)) {
      return false;
    }
    DownloadEntity downloadEntity = (DownloadEntity) other;
    if(this.downloadId != downloadEntity.downloadId) {
      return false;
    }
    if(this.notificationId != downloadEntity.notificationId) {
      return false;
    }
    if(!Intrinsics.areEqual(this.fileName, downloadEntity.fileName)) {
      return false;
    }
    if(!Intrinsics.areEqual(this.fileUrl, downloadEntity.fileUrl)) {
      return false;
    }
    if(this.progress != downloadEntity.progress) {
      return false;
    }
    if(this.isPaused != downloadEntity.isPaused) {
      return false;
    }
    if(this.downloadedBytes != downloadEntity.downloadedBytes) {
      return false;
    }
    if(this.totalBytes != downloadEntity.totalBytes) {
      return false;
    }
    if(!Intrinsics.areEqual(this.downloadSpeed, downloadEntity.downloadSpeed)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Folds the fields in the same order equals compares them, using the usual multiplier of 31,
    // so entities that are equal under equals get equal hashes.
    int result = (this.downloadId * 31 + this.notificationId) * 31;
    result = (this.fileName.hashCode() + result) * 31;
    result = ((this.fileUrl.hashCode() + result) * 31 + this.progress) * 31;
    result = (result + (this.isPaused ? 1 : 0)) * 31;
    // Each long is folded to an int as x ^ (x >>> 32), which mixes its high and low halves; for
    // example, 1L << 32 folds to 1.
    result = (result + (int) (this.downloadedBytes ^ this.downloadedBytes >>> 32)) * 31 + (int) (this.totalBytes ^ this.totalBytes >>> 32);
    return this.downloadSpeed.hashCode() + result * 31;
  }

  @Override
  public final String toString() {
    return "DownloadEntity(downloadId=" + this.downloadId + ", notificationId=" + this.notificationId + ", fileName=" + this.fileName + ", fileUrl=" + this.fileUrl + ", progress=" + this.progress + ", isPaused=" + this.isPaused + ", downloadedBytes=" + this.downloadedBytes + ", totalBytes=" + this.totalBytes + ", downloadSpeed=" + this.downloadSpeed + ')';
  }
}
