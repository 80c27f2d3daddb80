/*
 * Runs MainActivity against the local site, with connectivity switched through the
 * ConnectivityManager shadow and a push token saved before the activity starts. Through the
 * WebView shadow, the tests call the client callbacks directly. They cover the page load and
 * script injection, link routing to other apps, the error and offline screens and their buttons,
 * page dialogs, permission and file chooser requests, the JavaScript bridge, and the back-press
 * snackbar.
 */
package shir.film.v1

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.widget.FrameLayout
import com.google.android.material.snackbar.Snackbar
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import app.download.waitUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWebView
import shir.film.v1.download.DownloadActivity
import shir.film.v1.download.DownloadServiceExt2
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private lateinit var site: HttpServer
    private lateinit var activity: MainActivity
    private val web: ShadowWebView get() = shadowOf(activity.webView)

    /**
     * The site, connectivity, App.baseUrl and the token must all be ready before the activity is
     * built, because setup runs onCreate and the page is loaded at once.
     */
    @Before
    fun setUp() {
        site = startSite()
        setOnline(true)
        App.baseUrl = SITE
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // commit writes synchronously, so the token is present when the activity reads it for its
        // load headers.
        app.getSharedPreferences(app.packageName, 0).edit().putString("token", "push-token").commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = site.stop(0)

    private fun visible(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    private fun nextStarted(): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun loadsTheSiteWithHeadersAndInjectsTheScriptWhenThePageFinishes() {
        assertEquals(SITE, web.lastLoadedUrl)
        assertEquals(mapOf("token" to "push-token"), web.lastAdditionalHttpHeaders)
        assertTrue(visible(R.id.frmContainerLoading))
        // The title script and the link arrive from the site asynchronously, so the test polls
        // until both fields are filled.
        waitUntil("the script and the link") { activity.pendingTitle.isNotEmpty() && activity.pendingMessage.isNotEmpty() }
        assertEquals("https://t.me/example_channel", activity.pendingMessage)

        // onPageFinished is called by hand. It must hide the loading frame, show the WebView and
        // evaluate the fetched title wrapped as a javascript: URL.
        web.webViewClient.onPageFinished(activity.webView, SITE)
        ShadowLooper.idleMainLooper()
        assertFalse(visible(R.id.frmContainerLoading))
        assertTrue(visible(R.id.webView))
        assertEquals("javascript:  ${activity.pendingTitle} ", web.lastEvaluatedJavascript)
        assertTrue(shadowOf(activity.webView).onLongClickListener.onLongClick(activity.webView))
    }

    @Test
    fun routesLinksByKind() {
        val client = web.webViewClient
        // tel and whatsapp links, and a link to an .mkv file on the site, each start an outside
        // activity.
        client.shouldOverrideUrlLoading(activity.webView, "tel:123")
        assertEquals(Uri.parse("tel:123"), nextStarted().data)
        client.shouldOverrideUrlLoading(activity.webView, "whatsapp://send?text=hi")
        assertEquals(Intent.ACTION_VIEW, nextStarted().action)
        client.shouldOverrideUrlLoading(activity.webView, SITE + "files/film.mkv")
        assertEquals(Uri.parse(SITE + "files/film.mkv"), nextStarted().data)

        // With no app that opens a link or plays a file, the page stays and nothing throws.
        shadowOf(activity.application).checkActivities(true)
        client.shouldOverrideUrlLoading(activity.webView, "tg://resolve?domain=example")
        client.shouldOverrideUrlLoading(activity.webView, SITE + "files/film.mp4")
        shadowOf(activity.application).checkActivities(false)
        assertEquals(SITE, web.lastLoadedUrl)

        // The error frame is shown first, to prove that following an ordinary site link hides it
        // again and resends the token header.
        activity.findViewById<FrameLayout>(R.id.frmContainerError).visibility = View.VISIBLE
        client.shouldOverrideUrlLoading(activity.webView, SITE + "page")
        assertEquals(SITE + "page", web.lastLoadedUrl)
        assertEquals("push-token", web.lastAdditionalHttpHeaders["token"])
        assertFalse(visible(R.id.frmContainerError) || visible(R.id.frmContainerNoNet))

        val old = File(activity.cacheDir, "old.tmp").apply { writeText("x") }
        // This address counts as a failed load: the error screen is shown, and a file placed in
        // cacheDir beforehand is gone.
        client.shouldOverrideUrlLoading(activity.webView, "http://router/defaultwebpage.cgi")
        assertFalse(old.exists())
        assertTrue(visible(R.id.frmContainerError))

        // While offline, a link brings up the no-network frame and is not loaded, so the last
        // loaded URL stays at the earlier page.
        setOnline(false)
        client.shouldOverrideUrlLoading(activity.webView, SITE + "other")
        assertTrue(visible(R.id.frmContainerNoNet))
        assertEquals(SITE + "page", web.lastLoadedUrl)
    }

    @Test
    fun errorAndOfflineScreensAndTheirButtons() {
        web.webViewClient.onReceivedError(activity.webView, -2, "failed", SITE)
        assertTrue(visible(R.id.frmContainerError))
        web.webViewClient.shouldOverrideUrlLoading(activity.webView, SITE + "elsewhere")
        // Retry on the error screen reloads the base site, not the link followed after the error.
        activity.findViewById<FrameLayout>(R.id.frmContainerError).findViewById<View>(R.id.btnTry).performClick()
        assertEquals(SITE, web.lastLoadedUrl)

        setOnline(false)
        web.webViewClient.onReceivedError(activity.webView, -2, "failed", SITE)
        assertTrue(visible(R.id.frmContainerNoNet))
        val noNet = activity.findViewById<FrameLayout>(R.id.frmContainerNoNet)
        activity.pendingMessage = "https://t.me/example_channel"
        noNet.findViewById<View>(R.id.btnTelegram).performClick()
        assertEquals(Uri.parse("https://t.me/example_channel"), nextStarted().data)

        setOnline(true)
        noNet.findViewById<View>(R.id.btnTry).performClick()
        // Retry when back online waits before reloading. There is no reload after 700 ms and one
        // after 900 ms in total, and then the offline frame is hidden.
        ShadowLooper.idleMainLooper(700, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(0, web.reloadInvocations)
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(1, web.reloadInvocations)
        assertFalse(visible(R.id.frmContainerNoNet))
    }

    @Test
    fun pageDialogsConfirmOrCancelTheResult() {
        val chrome = web.webChromeClient
        var confirmed = false
        // The lambda is the JsResult's receiver and is called when the result is confirmed or
        // cancelled. Returning true from onJsAlert means the activity shows the dialog itself.
        val alert = JsResult { confirmed = it.result }
        assertTrue(chrome.onJsAlert(activity.webView, SITE, "hello", alert))
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(confirmed)
        val confirm = JsResult { }
        chrome.onJsConfirm(activity.webView, SITE, "sure?", confirm)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(shadowOf(confirm).wasCancelled())
    }

    @Test
    fun onlyVideoCaptureIsGranted() {
        val granted = mutableListOf<String>()
        var denied = 0
        // Builds a request from an origin, by default the site, that records what is granted and
        // counts denials.
        fun request(vararg resources: String, origin: String = SITE) = object : PermissionRequest() {
            override fun getOrigin() = Uri.parse(origin)
            override fun getResources() = arrayOf(*resources)
            override fun grant(r: Array<String>) { granted += r }
            override fun deny() { denied++ }
        }
        // Of audio and video, only video is granted. Audio alone is denied, and so is video from
        // another origin.
        web.webChromeClient.onPermissionRequest(request(PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_VIDEO_CAPTURE))
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), granted)
        web.webChromeClient.onPermissionRequest(request(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
        assertEquals(1, denied)
        web.webChromeClient.onPermissionRequest(request(PermissionRequest.RESOURCE_VIDEO_CAPTURE, origin = "https://elsewhere.example/"))
        assertEquals(2, denied)
        assertEquals(1, granted.size)
    }

    @Test
    fun theFileChooserResultReachesThePage() {
        var picked: Array<Uri>? = null
        // With null chooser params, the activity still starts a chooser under request code 100 and
        // passes the picked URI to the callback once the result arrives.
        web.webChromeClient.onShowFileChooser(activity.webView, ValueCallback { picked = it }, null)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(100, request.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, request.intent.action)
        val image = Uri.parse("content://media/external/images/1")
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(image))
        assertArrayEquals(arrayOf(image), picked)
    }

    @Test
    fun pageActionsRunThroughTheBridge() {
        // The page reaches the activity through the object registered under the name Android;
        // download starts DownloadServiceExt2 with START and the file name.
        val bridge = web.getJavascriptInterface("Android") as MainActivity.PageBridge
        bridge.download(SITE + "files/film.mp4", "film.mp4")
        val start = shadowOf(activity).nextStartedService
        assertEquals(DownloadServiceExt2::class.java.name, start.component!!.className)
        assertEquals("START", start.action)
        assertEquals("film.mp4", start.getStringExtra("fileName"))

        // Worked mapping of action numbers: 3 opens DownloadActivity, 4 shows the permission
        // dialog, 1 loads app_version, 5 reports the notification permission status, 2 shows the
        // offline frame and sets noNetFragmentFlag, 0 clears that flag.
        bridge.action(3)
        ShadowLooper.idleMainLooper()
        assertEquals(DownloadActivity::class.java.name, nextStarted().component!!.className)
        bridge.action(4)
        ShadowLooper.idleMainLooper()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("dialogPermission"))
        bridge.action(1)
        ShadowLooper.idleMainLooper()
        assertEquals("javascript: app_version('1.0')", web.lastLoadedUrl)
        // Without the notification permissions, 5 reports no_ok and requests them; once they are
        // granted, it reports ok.
        bridge.action(5)
        ShadowLooper.idleMainLooper()
        assertEquals("javascript: permission_status('no_ok')", web.lastLoadedUrl)
        assertArrayEquals(activity.notificationPermissions, shadowOf(activity).lastRequestedPermission.requestedPermissions)
        shadowOf(activity.application).grantPermissions(*activity.notificationPermissions)
        bridge.action(5)
        ShadowLooper.idleMainLooper()
        assertEquals("javascript: permission_status('ok')", web.lastLoadedUrl)
        bridge.action(2)
        ShadowLooper.idleMainLooper()
        assertTrue(visible(R.id.frmContainerNoNet) && activity.noNetFragmentFlag)
        bridge.action(0)
        ShadowLooper.idleMainLooper()
        assertFalse(activity.noNetFragmentFlag)
    }

    @Test
    fun theExitBarsActionFinishes() {
        // Back press does not leave at once but shows the snackbar, and only the snackbar's action
        // finishes the activity.
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        assertTrue(activity.snackbar.isShown || activity.snackbar.isShownOrQueued)
        activity.snackbar.view.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        assertTrue(activity.isFinishing)
    }
}
