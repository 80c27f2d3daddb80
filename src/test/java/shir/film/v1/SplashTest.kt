/*
 * Robolectric tests run the splash activity with a local site started, expecting that site as the
 * base URL and the main activity launched, and without one, expecting the unreachable-site text
 * and no launch.
 */
package shir.film.v1

import android.widget.TextView
import org.junit.Assert.assertEquals
import app.download.waitUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    @Test
    fun theFirstAnsweringAddressBecomesTheBaseUrlAndOpensTheMainScreen() {
        val site = startSite()
        try {
            val splash = Robolectric.buildActivity(ActivitySplash::class.java).setup().get()
            // Polls until an activity start is queued, since none is there right after setup
            // returns.
            waitUntil("the main screen") { shadowOf(splash).peekNextStartedActivity() != null }
            assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
            assertEquals(SITE, App.baseUrl)
            assertEquals(true, splash.urlFound)
        } finally {
            // Stopped in finally so a failed assertion still ends the site, which the failure test
            // needs silent.
            site.stop(0)
        }
    }

    @Test
    fun noAnsweringAddressShowsTheSplashsFailure() {
        val splash = Robolectric.buildActivity(ActivitySplash::class.java).setup().get()
        val status = splash.findViewById<TextView>(R.id.tvSplashStatus)
        waitUntil("the failure text") { status.text == splash.getString(R.string.site_unreachable) }
        // Peeking shows no start was queued without consuming the queue.
        assertEquals(null, shadowOf(splash).peekNextStartedActivity())
    }
}
