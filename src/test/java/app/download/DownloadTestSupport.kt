package app.download

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import shir.film.v1.download.AppDatabase
import java.io.File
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
        val from = range?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
        val status = if (range == null) "200 OK" else "206 Partial Content\r\nContent-Range: bytes $from-${body.size - 1}/${body.size}"
        out.write("HTTP/1.1 $status\r\nContent-Length: ${body.size - from}\r\nConnection: close\r\n\r\n".toByteArray())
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
