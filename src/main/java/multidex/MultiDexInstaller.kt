package multidex

import android.content.Context
import androidx.multidex.MultiDex
import java.io.File

/**
 * The two steps of androidx.multidex's install that App.attachBaseContext takes one by one: whether
 * the VM loads multidex itself, and the install of the secondary dex files. Both hand on to
 * MultiDex's own members.
 */
object MultiDexInstaller {
    val vmMultidexCapable: Boolean =
        MultiDex::class.java.getDeclaredField("IS_VM_MULTIDEX_CAPABLE").run { isAccessible = true; getBoolean(null) }

    fun doInstallation(context: Context, sourceApk: File, dataDir: File) {
        MultiDex::class.java.getDeclaredMethod("doInstallation", Context::class.java, File::class.java, File::class.java,
            String::class.java, String::class.java, Boolean::class.javaPrimitiveType)
            .apply { isAccessible = true }
            .invoke(null, context, sourceApk, dataDir, "secondary-dexes", "", true)
    }
}
