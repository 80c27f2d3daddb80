package app.download

import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import shir.film.v1.download.AppDatabase
import shir.film.v1.download.DownloadServiceExt2

/**
 * تعريف مهمة التحميل في الخلفية.
 *
 * يقوم بقراءة البيانات من الشبكة وكتابتها إلى ملف، مع دعم التحميل الجزئي (resume)،
 * وضبط عناوين الطلب، وتحديث أشرطة التقدم، وإدارة الأخطاء بشكل دقيق.
 */
suspend fun DownloadServiceExt2.FileDownloadTask(task: DownloadTask) {
    try {
        // محاولة استعادة حالة المهمة السابقة في حال وجود تحميل سابق
        val previous = AppDatabase.getDatabase(applicationContext).downloadDao().getDownloadByUrl(task.url)
        // Saved counts are reused only while the file is still on disk; otherwise the download
        // starts from zero and the file is overwritten.
        if (previous != null && task.file.exists()) {
            task.downloadedBytes = previous.downloadedBytes
            task.totalBytes = previous.totalBytes
        }

        // فتح اتصال HTTP لجلب الملف
        val url = URL(task.url)
        val connection = url.openConnection() as HttpURLConnection
        task.connection = connection

        // دعم التحميل الجزئي باستخدام الهيدر Range إذا كان هناك بيانات موجودة مسبقاً
        if (task.downloadedBytes > 0) {
            // An open-ended range asks for everything from the first missing byte.
            connection.setRequestProperty("Range", "bytes=${task.downloadedBytes}-")
        }

        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        // طلب GET
        connection.requestMethod = "GET"
        connection.connect()

        // التحقق من كود الاستجابة
        val responseCode = connection.responseCode
        // 206 answers a ranged request and 200 a full one; any other code fails the task.
        if (responseCode !in listOf(200, 206)) {
            throw IOException("Server returned HTTP $responseCode")
        }
        // A 200 answer to a ranged request carries the whole file again, so it is written from
        // the start instead of after the bytes held.
        if (responseCode == 200 && task.downloadedBytes > 0) {
            task.downloadedBytes = 0
        }

        // On a ranged response contentLength counts only the remaining bytes, so held bytes are
        // added: 4000 held plus 6000 sent gives 10000.
        if (task.totalBytes <= 0) {
            task.totalBytes = connection.contentLengthLong
            if (task.downloadedBytes > 0 && task.totalBytes > 0) {
                task.totalBytes += task.downloadedBytes
            }
        }

        // كتابة واستقبال البيانات
        task.input = connection.inputStream
        // The file is appended to only when resuming.
        task.output = FileOutputStream(task.file, task.downloadedBytes > 0)

        val buffer = ByteArray(8192)
        var read = 0
        // A null stream counts as end of data, like -1.
        while (task.input?.read(buffer).also { read = it ?: -1 } != -1 && !task.cancelled) {
            // تحقق من حالة الشبكة
            if (!isNetworkAvailable()) {
                task.cancel2()
                withContext(Dispatchers.Main) {
                    NetworkUnavailableNotice()
                }
                break
            }

            // في حال الإيقاف المؤقت، ننتظر حتى يتم الاستئناف
            while (task.progressStarted && !task.cancelled) {
                delay(500)
            }
            // في حال الإلغاء نخرج من الحلقة
            if (task.cancelled) {
                break
            }

            // كتابة البيانات المُقتنَصة في الملف
            task.output?.write(buffer, 0, read)
            task.downloadedBytes += read

            // تحديث واجهة المستخدم بشكل دوري
            if (System.currentTimeMillis() - task.lastReportTime > 500 || task.downloadedBytes == task.totalBytes || task.isSubtitle) {
                task.lastReportTime = System.currentTimeMillis()
                // Multiplying before dividing keeps small ratios from becoming 0: 2500 of 10000
                // gives 25.
                val progress = if (task.totalBytes > 0) {
                    ((task.downloadedBytes * 100) / task.totalBytes).toInt()
                } else 0
                // startTime holds the byte count at the previous report, so this is kilobytes
                // since then: 2048000 bytes gives 2000 KB, shown as "1 MB/s".
                val speedBytesPerSecond = (task.downloadedBytes - task.startTime) / (1024)
                val speedStr = if (speedBytesPerSecond < 1024) {
                    "$speedBytesPerSecond KB/s"
                } else {
                    "${speedBytesPerSecond / 1024} MB/s"
                }
                // حفظ عدد البايتات الحالي لقياس السرعة في المرة التالية
                task.startTime = task.downloadedBytes
                updateNotification(task.fileName, progress, task.notificationId, speedStr, task.progressStarted)
                // حفظ الحالة في قاعدة البيانات
                val entity = DownloadEntity(
                    id = task.notificationId,
                    notificationId = task.notificationId,
                    fileName = task.fileName,
                    fileUrl = task.url,
                    progress = progress,
                    isPaused = task.progressStarted,
                    downloadedBytes = task.downloadedBytes,
                    totalBytes = task.totalBytes,
                    downloadSpeed = speedStr
                )
                AppDatabase.getDatabase(applicationContext).downloadDao().upsertDownload(entity)
            }
        }

        // عند الانتهاء بنجاح، نقوم بتحديث الإشعار وإضافة الاكتمال في DB
        if (!task.cancelled && !(task.totalBytes > 0 && task.downloadedBytes < task.totalBytes)) {
            // عند عدم معرفة الحجم الكلي يُعتمد عدد البايتات المنزّلة
            val useDownloadedAsTotal = task.isSubtitle || task.totalBytes <= 0
            updateNotification(task.fileName, 100, task.notificationId)
            val finalEntity = DownloadEntity(
                id = task.notificationId,
                notificationId = task.notificationId,
                fileName = task.fileName,
                fileUrl = task.url,
                progress = 100,
                isPaused = false,
                downloadedBytes = task.downloadedBytes,
                totalBytes = if (useDownloadedAsTotal) task.downloadedBytes else task.totalBytes,
                downloadSpeed = "complete"
            )
            AppDatabase.getDatabase(applicationContext).downloadDao().upsertDownload(finalEntity)
            onDownloadComplete(task.fileName, task.file)
        }
    } catch (e: IOException) {
        // معالجة أخطاء الاتصال بالإنترنت
        val msg = e.message ?: ""
        // Only these message texts are treated as a lost connection; other IO errors are rethrown.
        if (msg.contains("Unable to resolve host") || msg.contains("timeout") || msg.contains("Software caused connection abort")) {
            task.cancel2()
            withContext(Dispatchers.Main) {
                ConnectionLostToast()
            }
        } else {
            throw e
        }
    } finally {
        // Runs on every path, including a rethrown error.
        task.closeResources()
    }
}

/** The lost-connection toasts, ConnectionLostToastCopy and ConnectionLostToast, as this file calls them. */
private fun DownloadServiceExt2.NetworkUnavailableNotice() = ConnectionLostToastCopy(this, null).invokeSuspend(Unit)

private fun DownloadServiceExt2.ConnectionLostToast() = ConnectionLostToast(this, null).invokeSuspend(Unit)
