/*
 * Controls page loading in MainActivity's WebView. For each URL it decides whether to open another
 * app, show the error or no-network screen, or load the page with the activity's request headers.
 * When a page finishes, it swaps the loading overlay for the WebView and posts ActionRunnable code
 * 9 if pendingTitle holds script to inject. Load errors pick the error or no-network screen by
 * current connectivity.
 */
package app.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import kotlin.jvm.internal.Intrinsics;

import shir.film.v1.MainActivity;
import shir.film.v1.R;

import kotlin.text.StringsKt;

public final class AppWebViewClient extends WebViewClient {
    /**
     * Read only by ActionRunnable case 9.
     */
    public static final int DEFAULT_CODE = 0;
    public final MainActivity activity;

    public AppWebViewClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        int flag = MainActivity.DEFAULT_FLAG;
        MainActivity mainActivity = this.activity;
        ((FrameLayout) mainActivity.findViewById(R.id.frmContainerLoading)).setVisibility(8);
        View view = mainActivity.webView;
        if (view != null) {
            view.setVisibility(0);
            // An empty pendingTitle skips injection; any non-empty text is run as script by code
            // 9.
            if (mainActivity.pendingTitle.length() > 0) {
                mainActivity.runOnUiThread(new ActionRunnable(mainActivity, 9));
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("webview");
        throw null;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        int flag = MainActivity.DEFAULT_FLAG;
        this.activity.getClass();
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        int flag = MainActivity.DEFAULT_FLAG;
        MainActivity mainActivity = this.activity;
        // The same failure shows the general error screen when a connection exists and the
        // no-network screen when it does not.
        if (mainActivity.isNetworkAvailable()) {
            MainActivity.showErrorFragment(mainActivity);
        } else {
            mainActivity.showNoNetFragment();
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        MainActivity mainActivity = this.activity;
        mainActivity.getClass();
        mainActivity.currentUrl = url;
        // A URL containing this name is treated as an error page: old cache files are deleted and
        // the error screen is shown instead of loading it.
        if (StringsKt.contains(url, "defaultwebpage.cgi", false)) {
            MainActivity.deleteOldFiles(mainActivity.getCacheDir());
            MainActivity.showErrorFragment(mainActivity);
        } else {
            // External links go to other apps before the network check, so they open even offline.
            // Matching is by substring or prefix and is case-sensitive: any URL containing
            // whatsapp matches, while one starting with TEL: does not.
            if (StringsKt.startsWith(url, "tel:", false) || StringsKt.contains(url, "://t.me/", false) || StringsKt.startsWith(url, "sms:", false) || StringsKt.contains(url, "instagram://", false) || StringsKt.contains(url, "tg://", false) || StringsKt.contains(url, "whatsapp://", false) || StringsKt.contains(url, "instagram.com", false) || StringsKt.contains(url, "maps.google.com", false) || StringsKt.contains(url, "whatsapp", false)) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                try {
                    mainActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app on the device opens this link; the page stays as it is.
                }
            } else if (mainActivity.isNetworkAvailable()) {
                // Media and subtitle files go to an outside player by extension, case-sensitive: a
                // URL ending in .mp4 leaves the app, while one ending in .MP4 loads in the
                // WebView.
                if (StringsKt.endsWith(url, ".mp4", false) || StringsKt.endsWith(url, ".vtt", false) || StringsKt.endsWith(url, ".srt", false) || StringsKt.endsWith(url, ".ass", false) || StringsKt.endsWith(url, ".mkv", false) || StringsKt.endsWith(url, ".mka", false) || StringsKt.endsWith(url, ".mp3", false) || StringsKt.endsWith(url, ".m4v", false)) {
                    Intent intent2 = new Intent("android.intent.action.VIEW");
                    intent2.setData(Uri.parse(url));
                    try {
                        mainActivity.startActivity(intent2);
                    } catch (ActivityNotFoundException e) {
                        // No app on the device plays this file; the page stays as it is.
                    }
                } else {
                    ((FrameLayout) mainActivity.findViewById(R.id.frmContainerError)).setVisibility(8);
                    ((FrameLayout) mainActivity.findViewById(R.id.frmContainerNoNet)).setVisibility(8);
                    // Both overlays are hidden before the load so that a new page is not covered
                    // by an earlier error screen.
                    view.loadUrl(url, mainActivity.buildRequestHeaders());
                }
            } else {
                mainActivity.showNoNetFragment();
            }
        }
        // Returning true for every URL means the WebView never navigates on its own; each allowed
        // load is started by the loadUrl call above.
        return true;
    }
}
