/*
 * Helpers shared by the app tests: they start the local site on its default port, give the base
 * URL the tests load, and switch the connectivity that Robolectric reports.
 */
package shir.film.v1

import android.net.ConnectivityManager
import com.sun.net.httpserver.HttpServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import site.SiteServer

/** The stand-in site of stubs/ on the port the app's settings name. */
fun startSite(): HttpServer = SiteServer.start(SiteServer.DEFAULT_PORT)

const val SITE = "http://127.0.0.1:8765/"

fun setOnline(online: Boolean) {
    val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    // Online reports a connected Wi-Fi network. Offline clears the active network, so the app sees
    // no connection at all.
    shadowOf(cm).setActiveNetworkInfo(
        if (online) ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED)
        else null
    )
}
