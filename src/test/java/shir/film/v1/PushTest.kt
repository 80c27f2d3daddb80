/*
 * Feeds RemoteMessage bundles to the FCM service that Robolectric builds, then inspects the
 * NotificationManager shadow. A message with a notification part is posted under id 1 on a channel
 * named after the app. Its custom content view shows the title and body, and its content intent
 * opens ActivityBackFromWeb, which moves on to ActivitySplash. A missing body leaves the detail
 * empty, a data-only message posts nothing, and a new token is stored in the preferences named
 * after the package.
 */
package shir.film.v1

import android.app.NotificationManager
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val service = Robolectric.buildService(FCM::class.java).create().get()
    private val manager = service.getSystemService(NotificationManager::class.java)

    /**
     * The gcm.n keys are added only when withNotification is true. They give the message a
     * notification part with a title and, unless body is null, a body.
     */
    private fun message(withNotification: Boolean, body: String? = "Watch it now") = RemoteMessage(Bundle().apply {
        putString("from", "/topics/general")
        if (withNotification) {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "New film")
            body?.let { putString("gcm.n.body", it) }
        }
    })

    @Test
    fun aNotificationMessageIsPostedAndLeadsBackIntoTheApp() {
        service.onMessageReceived(message(withNotification = true))
        val posted = shadowOf(manager).getNotification(1)
        assertEquals(service.getString(R.string.app_name), posted.channelId)
        assertEquals(service.getString(R.string.app_name), manager.getNotificationChannel(posted.channelId).name)
        // contentView is a RemoteViews, so it is applied to a FrameLayout to read back the texts
        // it set.
        val view = posted.contentView.apply(service, FrameLayout(service))
        assertEquals("New film", view.findViewById<TextView>(R.id.notifTitle).text)
        assertEquals("Watch it now", view.findViewById<TextView>(R.id.notifDetail).text)

        val opened = shadowOf(posted.contentIntent).savedIntent
        assertEquals(ActivityBackFromWeb::class.java.name, opened.component!!.className)
        val back = Robolectric.buildActivity(ActivityBackFromWeb::class.java, opened).setup().get()
        assertEquals(ActivitySplash::class.java.name, shadowOf(back).nextStartedActivity.component!!.className)
    }

    @Test
    fun aNotificationWithNoBodyIsPostedWithItsTitle() {
        service.onMessageReceived(message(withNotification = true, body = null))
        val view = shadowOf(manager).getNotification(1).contentView.apply(service, FrameLayout(service))
        assertEquals("New film", view.findViewById<TextView>(R.id.notifTitle).text)
        assertEquals("", view.findViewById<TextView>(R.id.notifDetail).text.toString())
    }

    @Test
    fun aDataOnlyMessagePostsNothing() {
        service.onMessageReceived(message(withNotification = false))
        assertNull(shadowOf(manager).getNotification(1))
    }

    @Test
    fun aNewTokenIsStoredInThePreferences() {
        service.onNewToken("token-1")
        assertEquals("token-1", service.getSharedPreferences(service.packageName, 0).getString("token", null))
    }
}
