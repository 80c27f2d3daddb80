/*
 * Drives PermissionDialog shown over a DownloadActivity that Robolectric has set up. The dialog
 * has a notification row and a storage row, and each row's status text, icon and tint must agree
 * with whether its permission is granted. Grants are made through the application shadow, and the
 * rows follow them after the activity is paused and resumed. A row click requests that row's
 * single permission, the settings button opens this app's details page, help opens an explaining
 * alert, and close removes the fragment.
 */
package app.webview

import android.Manifest
import android.app.AlertDialog
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import permissions.PermissionDelegate
import shir.film.v1.R
import shir.film.v1.download.DownloadActivity

@RunWith(RobolectricTestRunner::class)
class PermissionDialogTest {
    private val controller = Robolectric.buildActivity(DownloadActivity::class.java).setup()
    private val activity = controller.get()
    /**
     * The delegate is assigned before show. Idling the main looper commits the pending fragment
     * transaction, so requireView works in every test.
     */
    private val dialog = PermissionDialog().also {
        it.delegate = PermissionDelegate()
        it.show(activity.supportFragmentManager, "dialogPermission")
        ShadowLooper.idleMainLooper()
    }

    private fun view(id: Int) = dialog.requireView().findViewById<View>(id)

    /**
     * Checks one row against a grant state. Granted means the granted string, the tick drawable
     * and the accent tint; not granted means the not-granted string, the close drawable and red.
     * The tint is read back as a PorterDuffColorFilter's color.
     */
    private fun assertRow(status: Int, icon: Int, granted: Boolean) {
        val text = if (granted) R.string.granted else R.string.not_granted
        assertEquals(activity.getString(text), (view(status) as TextView).text.toString())
        val image = view(icon) as ImageView
        assertEquals(if (granted) R.drawable.ic_tick else R.drawable.ic_baseline_close_24, shadowOf(image.drawable).createdFromResId)
        val color = ContextCompat.getColor(activity, if (granted) R.color.colorAccent else R.color.red)
        assertEquals(color, (image.colorFilter as PorterDuffColorFilter).color)
    }

    @Test
    fun showsEachPermissionAndFollowsItsGrantOnResume() {
        val window = dialog.requireDialog().window!!.attributes
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.width)
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.height)
        assertFalse(shadowOf(dialog.requireDialog()).isCancelableOnTouchOutside)
        assertRow(R.id.tvStatusNotification, R.id.imgStatusNotification, granted = false)
        assertRow(R.id.tvStatusDownload, R.id.imgStatusDownloadBack, granted = false)

        // The rows change only after the pause and resume cycle, which is when the dialog is
        // expected to re-read both grants.
        shadowOf(activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        controller.pause().resume()
        assertRow(R.id.tvStatusNotification, R.id.imgStatusNotification, granted = true)
        assertRow(R.id.tvStatusDownload, R.id.imgStatusDownloadBack, granted = true)
    }

    @Test
    fun belowApi29TheVisibleStorageRowFollowsItsGrant() {
        // SDK_INT is forced to 28 before a second dialog instance is built, and the finally block
        // resets it so the change does not leak into other tests.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            val old = PermissionDialog().also {
                it.delegate = PermissionDelegate()
                it.show(activity.supportFragmentManager, "old")
                ShadowLooper.idleMainLooper()
            }
            assertEquals(View.VISIBLE, old.requireView().findViewById<View>(R.id.linDownload).visibility)
            assertEquals(activity.getString(R.string.not_granted), old.requireView().findViewById<TextView>(R.id.tvStatusDownload).text.toString())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    @Test
    fun theRowsRequestTheirPermissions() {
        // Each click is checked against the last request recorded by the activity shadow, which
        // must hold exactly that row's permission.
        view(R.id.linNotification).performClick()
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        view(R.id.linDownload).performClick()
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun settingsOpensThisAppsPageAndHelpExplains() {
        view(R.id.btnSetting).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        // The data is this app's package URI, the form the application details settings action
        // takes.
        assertEquals("package:shir.film.v1", intent.dataString)

        view(R.id.btnHelp).performClick()
        val help = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(activity.getString(R.string.permission_help), shadowOf(help).message.toString())
    }

    @Test
    fun closeDismisses() {
        view(R.id.imgClose).performClick()
        ShadowLooper.idleMainLooper()
        assertNull(activity.supportFragmentManager.findFragmentByTag("dialogPermission"))
        // The fragment may still be removing after the looper idles, so either removal state is
        // accepted.
        assertTrue(dialog.isRemoving || !dialog.isAdded)
    }
}
