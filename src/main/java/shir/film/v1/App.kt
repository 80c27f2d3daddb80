/*
 * Sets up process-wide state before any screen runs: attachBaseContext installs secondary dex
 * files when the VM lacks multidex support, and onCreate then fills the shared companion fields,
 * swaps the monospace font, configures the crash screen and starts Firebase. The companion fields
 * are read across the app, and the lateinit ones hold values only after onCreate has run. Firebase
 * and push topic setup happen only when a connected network and Google Play services are both
 * present at startup.
 */
package shir.film.v1

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.util.Log
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import cat.ereza.customactivityoncrash.config.CaocConfig
import java.io.File
import multidex.MultiDexInstaller

class App  : Application() {

    companion object {
        var tag = ""

        lateinit var appContext: Context

        lateinit var typeFaceRegular: Typeface

        /** The site address that the splash found answering; the main screen loads it. */
        @JvmField
        var baseUrl = ""

    }


    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        // Installs the secondary dex files when the VM has no native multidex support
        Log.i("MultiDex", "Installing application")
        // Both branches yield the status string logged at the end, but the early return on a test
        // context skips that log line.
        val message = if (MultiDexInstaller.vmMultidexCapable) {
            "VM has multidex support, MultiDex support library is disabled."
        } else {
            try {
                // A RuntimeException while reading applicationInfo is turned into null so that it
                // is handled as a test context, not as a failed install.
                val info: ApplicationInfo? = try {
                    applicationInfo
                } catch (e: RuntimeException) {
                    Log.w("MultiDex",
                        "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.",
                        e)
                    null
                }
                if (info == null) {
                    Log.i("MultiDex",
                        "No ApplicationInfo available, i.e. running on a test Context: MultiDex support library is disabled.")
                    return
                }
                MultiDexInstaller.doInstallation(this, File(info.sourceDir), File(info.dataDir))
                "install done"
            } catch (e: Exception) {
                Log.e("MultiDex", "MultiDex installation failure", e)
                // Any installation failure is rethrown unchecked, which aborts process startup.
                throw RuntimeException("MultiDex installation failed (" + e.message + ").")
            }
        }
        Log.i("MultiDex", message)
    }

    override fun onCreate() {
        super.onCreate()
        // Reading appContext or typeFaceRegular before this point throws
        // UninitializedPropertyAccessException.
        appContext = applicationContext
        typeFaceRegular = Typeface.createFromAsset(assets, "vazir.ttf")


        // Replace the system monospace typeface with the app font
        val field = Typeface::class.java.getDeclaredField("MONOSPACE")
        // MONOSPACE is static, so set is called with a null receiver; making it accessible lets
        // reflection write the final field.
        field.isAccessible = true
        field.set(null, typeFaceRegular)

         val androidId = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
        val connectivityManager = appContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        // This is true only when a network exists and reports itself connected; a null NetworkInfo
        // counts as offline.
        val activeNetwork = activeNetworkInfo != null && activeNetworkInfo.isConnected

        // The enabled flag, error drawable and activity classes are copied from the current
        // config, and every other option is set explicitly here.
        val oldConf = CustomActivityOnCrash.getConfig()
        val newConf = CaocConfig()
        newConf.isEnabled = oldConf.isEnabled
        newConf.errorDrawable = oldConf.errorDrawable
        newConf.errorActivityClass = oldConf.errorActivityClass
        newConf.restartActivityClass = oldConf.restartActivityClass
        newConf.backgroundMode = 0
        newConf.isShowErrorDetails = true
        newConf.isShowRestartButton = true
        newConf.isLogErrorOnRestart = true
        newConf.isTrackActivities = true
        newConf.minTimeBetweenCrashesMs = 2000
        CustomActivityOnCrash.setConfig(newConf)

        // A result of 0 is ConnectionResult.SUCCESS; Play services are not queried at all when
        // there is no connection.
        val isSuccess = activeNetwork && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext) == 0

        if (isSuccess) {
                /////INITIALIZE FIREBASEماژول پوش
                try {
                    // A failure anywhere in this block is only printed, and startup carries on
                    // without push support.
                    FirebaseApp.initializeApp(applicationContext)
                    // The device's ANDROID_ID becomes the analytics user id.
                    FirebaseAnalytics.getInstance(this).setUserId(androidId)
                    ////////CHECK TOKEN
                    FirebaseMessaging.getInstance().token
                        .addOnCompleteListener(OnCompleteListener<String?> { task ->
                            if (!task.isSuccessful) return@OnCompleteListener

                        })
                    // Subscribing to the general topic lets topic-wide pushes reach this device;
                    // the result is ignored either way.
                    FirebaseMessaging.getInstance().subscribeToTopic("general")
                        .addOnCompleteListener { task ->
                            if (!task.isSuccessful) return@addOnCompleteListener
                        }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

        }
    }

}
