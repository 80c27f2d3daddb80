/*
 * Receives Firebase pushes: a message with a notification payload becomes a system notification
 * drawn with a custom layout, and tapping it opens ActivityBackFromWeb. A data-only payload is
 * just logged. Each new registration token is saved to SharedPreferences named after the package,
 * under the key token.
 */
package shir.film.v1

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FCM : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        // The sender is only logged; the double bang assumes Firebase always fills it.
        val from = message.from!!
        Log.e("test","from:$from")
        val i = Intent(applicationContext, ActivityBackFromWeb::class.java)
        // Check if message contains a data payload.
        if (message.data.isNotEmpty()) {
            Log.e("test", "Message data payload: " + message.data)
        }
        if (message.notification != null) {
            val context: Context = applicationContext
            // A notification without a title or body shows it as empty.
            val contentTitle = message.notification!!.title ?: ""
            val contentBody = message.notification!!.body ?: ""
            // The channel id, name and description all use the app name, so every push shares one
            // channel.
            val channelId = applicationContext.getString(R.string.app_name)
            val channelName = applicationContext.getString(R.string.app_name)
            val channelDescription = applicationContext.getString(R.string.app_name)
            // The value 1 equals NotificationCompat.PRIORITY_HIGH and is applied only below
            // Android O.
            val vardead = 1
            // Request code 0 with FLAG_UPDATE_CURRENT makes each push reuse one PendingIntent;
            // FLAG_IMMUTABLE is required when targeting Android 12 and later.
            val pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val nm = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val mBuilder = NotificationCompat.Builder(context, channelId)
            // The custom view shows the title and body, while the standard title and text are
            // still set on the builder.
            val contentView = RemoteViews(context.packageName, R.layout.custom_ui_notification)
            contentView.setTextViewText(R.id.notifTitle,contentTitle )
            contentView.setTextViewText(R.id.notifDetail,contentBody )
            mBuilder.setContentTitle(contentTitle)
            mBuilder.setSmallIcon(R.mipmap.ic_launcher_foreground)
            mBuilder.setContentIntent(pi)
                mBuilder.setContentText(contentBody)
            mBuilder.setContent(contentView)
            mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)

            // From Android O on, the channel must exist before notify or nothing is shown, and its
            // importance replaces the per-notification priority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_HIGH
                val mChannel = NotificationChannel(channelId, channelName, importance)
                mChannel.description = channelDescription
                nm.createNotificationChannel(mChannel)
            } else {
                mBuilder.setContentTitle(contentTitle)
                    .setPriority(vardead)
                // Color and auto-cancel are set only on this pre-O path, so on Android O and later
                // tapping does not dismiss the notification.
                mBuilder.color = ContextCompat.getColor(context, android.R.color.transparent)
                mBuilder.setAutoCancel(true)
            }
            // The fixed id 1 makes each new push replace the previous notification.
            nm.notify(1 ,mBuilder.build())

        }

        // Check if message contains a notification payload.
        if (message.notification != null) {
            Log.e("test", "Message Notification Body: " + message.notification!!.title)
        }
    }

    override fun onNewToken(token: String) {
        // Mode 0 is MODE_PRIVATE, and apply writes the token asynchronously, overwriting any
        // earlier one.
        val prefs: SharedPreferences = applicationContext.getSharedPreferences(applicationContext.packageName, 0)
        val editor = prefs.edit()
        editor.putString("token", token)
        editor.apply()
    }

}
