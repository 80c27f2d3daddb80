/*
 * Its only step reports a failure on this task with an empty message.
 */
package app.download

suspend fun DownloadTask2.resumeDownloadTask() {
    reportFailure("")
}
