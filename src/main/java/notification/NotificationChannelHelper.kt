package notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.annotation.RequiresApi

/** The download services' notification channel, "download_channel". */
@RequiresApi(Build.VERSION_CODES.O)
object NotificationChannelHelper {

    fun createChannel() = NotificationChannel("download_channel", "Downloads", NotificationManager.IMPORTANCE_LOW)

    /** Progress updates come often: no badge and no sound. */
    fun configureChannel(channel: NotificationChannel) {
        channel.description = "Download progress"
        channel.setShowBadge(false)
        channel.setSound(null, null)
    }
}
