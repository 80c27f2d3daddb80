/*
 * Checks AssetUriLoader under Robolectric. A kind 0 loader built on the app's AssetManager reads
 * android_asset URIs and file URIs. A kind 1 loader built on an OkHttpClient ignores the URI and
 * fetches the address passed as open2's second argument. Each result carries a MIME type and a
 * readable stream, and every case with nothing to read gives null rather than throwing.
 */
package app.loader.uri

import android.net.Uri
import android.webkit.MimeTypeMap
import okhttp3.OkHttpClient
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import site.SiteServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AssetUriLoaderTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun opensAssetsFilesAndAddresses() {
        // The MIME types asserted below come from these extension mappings, which are registered
        // on the shared MimeTypeMap's shadow before any open2 call.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("ttf", "font/ttf")
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain")
        val assets = AssetUriLoader(0, context.assets)
        val font = assets.open2(Uri.parse("file:///android_asset/vazir.ttf"), "")!!
        assertEquals("font/ttf", font.mimeType)
        assertArrayEquals(context.assets.open("vazir.ttf").readBytes(), font.stream.readBytes())

        val note = File(context.filesDir, "note.txt").apply { writeText("hello") }
        val file = assets.open2(Uri.fromFile(note), "")!!
        assertEquals("text/plain", file.mimeType)
        assertEquals("hello", file.stream.reader().readText())

        // The request URL is built from the port the started server reports, so the test does not
        // rely on a fixed port; the finally block stops the server even when an assertion fails.
        val site = SiteServer.start(0)
        try {
            val web = AssetUriLoader(1, OkHttpClient()).open2(Uri.EMPTY, "http://127.0.0.1:${site.address.port}/telegram.txt")!!
            assertEquals("text/plain", web.mimeType)
            assertEquals("https://t.me/example_channel", web.stream.reader().readText())
        } finally {
            site.stop(0)
        }
    }

    @Test
    fun nothingFoundGivesNull() {
        val assets = AssetUriLoader(0, context.assets)
        assertNull(assets.open2(Uri.parse("file:///android_asset/missing.txt"), ""))
        assertNull(assets.open2(Uri.fromFile(File(context.filesDir, "missing.txt")), ""))
        assertNull(assets.open2(Uri.parse("file:///"), ""))
        // A kind 0 loader given the client has no assets to read.
        assertNull(AssetUriLoader(0, OkHttpClient()).open2(Uri.parse("file:///android_asset/vazir.ttf"), ""))
        // A request to this local address yields null from open2 instead of an exception.
        assertNull(AssetUriLoader(1, OkHttpClient()).open2(Uri.EMPTY, "http://127.0.0.1:9/"))
    }
}
