package app.download

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import shir.film.v1.download.AppDatabase
import java.util.concurrent.TimeUnit

/** A file server of the tests' own: serves `/file.mkv` with Range support, 404 for anything else. */
class FileServer(val body: ByteArray = ByteArray(200_000) { (it % 251).toByte() }) : AutoCloseable {
    val server = MockWebServer()
    val ranges = java.util.concurrent.CopyOnWriteArrayList<String?>()

    /** Bytes a second; 0 sends at once. */
    @Volatile var bytesPerPeriod = 0L

    /** A connection reset once after this many bytes of the next answer (0: none). */
    @Volatile var resetAfter = 0

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.path != "/file.mkv") return MockResponse().setResponseCode(404)
                val range = request.getHeader("Range")
                ranges += range
                val from = range?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
                val part = body.copyOfRange(from, body.size)
                val response = MockResponse().setResponseCode(if (range == null) 200 else 206)
                    .setBody(Buffer().write(part))
                if (bytesPerPeriod > 0) response.throttleBody(bytesPerPeriod, 100, TimeUnit.MILLISECONDS)
                if (resetAfter > 0) {
                    response.setBody(Buffer().write(part.copyOfRange(0, resetAfter)))
                        .setHeader("Content-Length", part.size)
                        .setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)
                    resetAfter = 0
                }
                return response
            }
        }
        server.start()
    }

    fun url(path: String = "/file.mkv") = server.url(path).toString()

    override fun close() = server.shutdown()
}

val context: Context get() = RuntimeEnvironment.getApplication()

fun dao() = AppDatabase.getDatabase(context).downloadDao()

fun row(url: String): DownloadEntity? = runBlocking { dao().getDownloadByUrl(url) }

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
