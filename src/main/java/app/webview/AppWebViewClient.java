package app.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import runtime.KotlinUtils;

import shir.film.v1.MainActivity;
import shir.film.v1.R;

import text.StringUtils;

public final class AppWebViewClient extends WebViewClient {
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
            if (mainActivity.pendingTitle.length() > 0) {
                mainActivity.runOnUiThread(new ActionRunnable(mainActivity, 9));
                return;
            }
            return;
        }
        KotlinUtils.throwUninitializedProperty("webview");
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
        if (mainActivity.isNetworkAvailable()) {
            MainActivity.showErrorFragment(mainActivity);
        } else {
            mainActivity.showNoNetFragment();
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        KotlinUtils.checkParameterNotNull(view, "view");
        KotlinUtils.checkParameterNotNull(url, "url");
        MainActivity mainActivity = this.activity;
        mainActivity.getClass();
        mainActivity.currentUrl = url;
        if (StringUtils.contains(url, "defaultwebpage.cgi", false)) {
            MainActivity.deleteOldFiles(mainActivity.getCacheDir());
            MainActivity.showErrorFragment(mainActivity);
        } else {
            if (StringUtils.startsWith(url, "tel:", false) || StringUtils.startsWith(url, "t.me:", false) || StringUtils.startsWith(url, "sms:", false) || StringUtils.contains(url, "instagram://", false) || StringUtils.contains(url, "tg://", false) || StringUtils.contains(url, "whatsapp://", false) || StringUtils.contains(url, "instagram.com", false) || StringUtils.contains(url, "maps.google.com", false) || StringUtils.contains(url, "whatsapp", false)) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                mainActivity.startActivity(intent);
            } else if (mainActivity.isNetworkAvailable()) {
                if (StringUtils.endsWith(url, ".mp4") || StringUtils.endsWith(url, ".vtt") || StringUtils.endsWith(url, ".srt") || StringUtils.endsWith(url, ".ass") || StringUtils.endsWith(url, ".mkv") || StringUtils.endsWith(url, ".mka") || StringUtils.endsWith(url, ".mp3") || StringUtils.endsWith(url, ".m4v")) {
                    Intent intent2 = new Intent("android.intent.action.VIEW");
                    intent2.setData(Uri.parse(url));
                    mainActivity.startActivity(intent2);
                } else {
                    ((FrameLayout) mainActivity.findViewById(R.id.frmContainerError)).setVisibility(8);
                    ((FrameLayout) mainActivity.findViewById(R.id.frmContainerNoNet)).setVisibility(8);
                    view.loadUrl(url, mainActivity.buildRequestHeaders());
                }
            } else {
                mainActivity.showNoNetFragment();
            }
        }
        return true;
    }
}
