package shir.film.v1

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.webview.UrlRetryCallback
import okhttp3.OkHttpClient
import okhttp3.Request

/** The launcher: finds the first site address that answers, then opens the main screen with it. */
class ActivitySplash : AppCompatActivity() {

    companion object {
        const val DEFAULT_FLAG = 0

        /** Tries urls from index on; past the last one the splash shows that no address answered. */
        @JvmStatic
        fun checkUrls(index: Int, urls: List<String>, onResult: (String) -> Unit, client: OkHttpClient, activity: ActivitySplash) {
            if (index >= urls.size) {
                activity.runOnUiThread { activity.findViewById<TextView>(R.id.tvSplashStatus).setText(R.string.site_unreachable) }
                return
            }
            client.newCall(Request.Builder().url(urls[index]).build())
                .enqueue(UrlRetryCallback(index, urls, onResult, client, activity))
        }
    }

    @JvmField var urlFound = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val onResult = { url: String ->
            App.baseUrl = url
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        checkUrls(0, resources.getStringArray(R.array.site_urls).toList(), onResult, OkHttpClient(), this)
    }
}
