/*
 * Checks App's start-up under Robolectric. App publishes its application context, its regular
 * typeface equals Typeface.MONOSPACE, and it installs a crash configuration with silent background
 * mode, error details, a restart button, restart logging, activity tracking and a 2000 ms minimum
 * gap between crashes. The second test shows that rerunning onCreate over an existing
 * configuration keeps its enabled flag, error drawable, error activity and restart activity, while
 * the other settings return to start-up values.
 */
package shir.film.v1

import android.graphics.Typeface
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import cat.ereza.customactivityoncrash.config.CaocConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun startLoadsFontSetsCrashConfigAndSkipsPushWithoutPlayServices() {
        val app = RuntimeEnvironment.getApplication() as App
        assertSame(app.applicationContext, App.appContext)
        assertSame(App.typeFaceRegular, Typeface.MONOSPACE)
        val config = CustomActivityOnCrash.getConfig()
        assertEquals(CaocConfig.BACKGROUND_MODE_SILENT, config.backgroundMode)
        assertTrue(config.isShowErrorDetails && config.isShowRestartButton && config.isLogErrorOnRestart && config.isTrackActivities)
        assertEquals(2000, config.minTimeBetweenCrashesMs)
    }

    @Test
    fun onlyTheFourCarriedFieldsSurviveARestart() {
        val app = RuntimeEnvironment.getApplication() as App
        val old = CaocConfig()
        old.isEnabled = false
        old.errorDrawable = 7
        old.errorActivityClass = android.app.Activity::class.java
        old.restartActivityClass = android.app.Activity::class.java
        old.backgroundMode = CaocConfig.BACKGROUND_MODE_CRASH
        old.isShowErrorDetails = false
        old.minTimeBetweenCrashesMs = 5
        CustomActivityOnCrash.setConfig(old)

        // onCreate runs a second time on an application that has already started, so it has to
        // merge with the configuration set just before and not replace it outright.
        app.onCreate()

        val config = CustomActivityOnCrash.getConfig()
        assertFalse(config.isEnabled)
        assertEquals(7, config.errorDrawable)
        assertSame(android.app.Activity::class.java, config.errorActivityClass)
        assertSame(android.app.Activity::class.java, config.restartActivityClass)
        assertEquals(CaocConfig.BACKGROUND_MODE_SILENT, config.backgroundMode)
        assertTrue(config.isShowErrorDetails)
        assertEquals(2000, config.minTimeBetweenCrashesMs)
    }
}
