package app.download

import android.app.Service
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import shir.film.v1.download.AppDatabase
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * A file server of the tests' own on 127.0.0.1: serves `/file.mkv` with Range support (206 and
 * Content-Range), 404 for any other path.
 */
class FileServer(val body: ByteArray = ByteArray(200_000) { (it % 251).toByte() }) : AutoCloseable {
    private val socket = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))

    /** The Range header of each request for the file, null where none was sent. */
    val ranges = CopyOnWriteArrayList<String?>()

    /** Requests for any other path. */
    val misses = CopyOnWriteArrayList<String>()

    /** Bytes sent every 100 ms; 0 sends at once. */
    @Volatile var bytesPerPeriod = 0

    /** The next answer's connection is reset after this many body bytes (0: none). */
    @Volatile var resetAfter = 0

    /** Range requests get 200 and the whole body, as from a server without Range support. */
    @Volatile var ignoreRange = false

    /** The Content-Length sent: 0 the true one, -1 none (the body ends with the connection). */
    @Volatile var declaredLength = 0L

    init {
        thread(isDaemon = true) {
            while (!socket.isClosed) {
                val client = try { socket.accept() } catch (e: IOException) { break }
                thread(isDaemon = true) { runCatching { answer(client) } }
            }
        }
    }

    private fun answer(client: Socket) = client.use {
        val reader = client.getInputStream().bufferedReader()
        val path = reader.readLine().split(" ")[1]
        val headers = generateSequence { reader.readLine()?.takeIf { it.isNotEmpty() } }
            .associate { it.substringBefore(":").lowercase() to it.substringAfter(":").trim() }
        val out = client.getOutputStream()
        if (path != "/file.mkv") {
            misses += path
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
            return@use
        }
        val range = headers["range"]
        ranges += range
        val from = range?.takeUnless { ignoreRange }?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
        val status = if (range == null || ignoreRange) "200 OK" else "206 Partial Content\r\nContent-Range: bytes $from-${body.size - 1}/${body.size}"
        val length = when (declaredLength) { 0L -> "Content-Length: ${body.size - from}\r\n"; -1L -> ""; else -> "Content-Length: $declaredLength\r\n" }
        out.write("HTTP/1.1 $status\r\n${length}Connection: close\r\n\r\n".toByteArray())
        val reset = resetAfter.also { resetAfter = 0 }
        var at = from
        while (at < body.size) {
            val step = if (bytesPerPeriod > 0) bytesPerPeriod else body.size
            val end = minOf(body.size, at + step, if (reset > 0) from + reset else Int.MAX_VALUE)
            out.write(body, at, end - at)
            out.flush()
            at = end
            if (reset > 0 && at == from + reset) {
                client.setSoLinger(true, 0)
                return@use
            }
            if (bytesPerPeriod > 0) Thread.sleep(100)
        }
    }

    fun url(path: String = "/file.mkv") = "http://127.0.0.1:${socket.localPort}$path"

    override fun close() = socket.close()
}

val context: Context get() = RuntimeEnvironment.getApplication()

fun dao() = AppDatabase.getDatabase(context).downloadDao()

fun row(url: String): DownloadEntity? = runBlocking { dao().getDownloadByUrl(url) }

/**
 * Statics live on across tests in one sandbox, the database among them: each test starts with an
 * empty downloads table and no saved or cached files.
 */
fun freshState() {
    AppDatabase.getDatabase(context).clearAllTables()
    listOfNotNull(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), context.externalCacheDir,
        context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)).forEach { dir -> dir.listFiles()?.forEach { it.delete() } }
}

/** Hands a service an intent as startService does: the action, "url" and "fileName" film.zip. */
fun Service.send(action: String, url: String) =
    onStartCommand(Intent(action).putExtra("url", url).putExtra("fileName", "film.zip"), 0, 1)

/** Where the services save film.zip from Q on: the shared Downloads folder. */
val savedFile get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "film.zip")

/** Where the services' fallback saves film.zip: the app's own Downloads folder. */
val fallbackFile get() = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "film.zip")

/** A partial film.zip of the server's first bytes in the cache folder, with its stored row. */
fun partialDownload(server: FileServer, bytes: Int, storedBytes: Long) {
    File(context.externalCacheDir, "film.zip").writeBytes(server.body.copyOf(bytes))
    runBlocking { dao().upsertDownload(DownloadEntity(5, 5, "film.zip", server.url(), 25, true, storedBytes, server.body.size.toLong(), "")) }
}

/**
 * A name already taken in Downloads, then a media entry that takes no bytes: each save falls back
 * to the app's own folder with the whole file, and the half-made entry is deleted.
 */
fun checkFailedSavesFallBack(server: FileServer, start: () -> Unit, saveVideo: (File) -> Unit) {
    savedFile.parentFile!!.mkdirs()
    savedFile.writeText("another film")
    start()
    waitUntil("the fallback copy") { fallbackFile.length() == server.body.size.toLong() }
    assertArrayEquals(server.body, fallbackFile.readBytes())

    val media = Robolectric.setupContentProvider(FullMediaProvider::class.java, MediaStore.AUTHORITY)
    saveVideo(File(context.externalCacheDir, "film.mp4").apply { writeBytes(server.body) })
    assertEquals(1, media.deleted.size)
    assertArrayEquals(server.body, File(fallbackFile.parentFile, "film.mp4").readBytes())
}

/** A media provider whose entries take no bytes, as with a full disk: the entries it deletes are kept. */
class FullMediaProvider : ContentProvider() {
    val deleted = CopyOnWriteArrayList<Uri>()
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri = Uri.withAppendedPath(uri, "1")
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = throw FileNotFoundException("no space left")
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 1.also { deleted += uri }
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = 0
    override fun getType(uri: Uri): String? = null
}

/** Runs the main looper until the condition holds, for at most 20 seconds. */
fun waitUntil(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

/** Robolectric's network has no capabilities; the services want one with internet. */
fun setInternet(available: Boolean) {
    val cm = context.getSystemService(ConnectivityManager::class.java)
    val capabilities = ShadowNetworkCapabilities.newInstance()
    if (available) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
}
