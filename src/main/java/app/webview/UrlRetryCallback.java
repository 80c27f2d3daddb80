package app.webview;

import java.io.IOException;
import java.util.List;

import functions.UnaryFunction;
import http.HttpCallback;
import http.HttpClient;
import http.HttpResponse;
import http.HttpResponseBody;
import net.HttpCall;

import shir.film.v1.ActivitySplash;

import text.StringUtils;

import util.KotlinUtils;

/**
 * Walks the URLs in order. A failure or an unusable response moves on to index + 1 through
 * ActivitySplash.checkUrls.
 */
public final class UrlRetryCallback implements HttpCallback {
    public final HttpClient client;
    public final UnaryFunction onResult;
    public final List urls;
    public final int index;
    public final ActivitySplash activity;

    public UrlRetryCallback(int i, List list, UnaryFunction onResult, HttpClient client, ActivitySplash activity) {
        this.index = i;
        this.urls = list;
        this.onResult = onResult;
        this.client = client;
        this.activity = activity;
    }

    @Override
    public final void onFailure(HttpCall call, IOException iOException) {
        KotlinUtils.checkParameterNotNull(call, "call");
        final int i = this.index;
        List list = this.urls;
        final String str = (String) list.get(i);
        int defaultFlag = ActivitySplash.DEFAULT_FLAG;
        ActivitySplash.checkUrls(i + 1, list, this.onResult, this.client, this.activity);
    }

    @Override
    public final void onResponse(HttpCall call, HttpResponse response) {
        KotlinUtils.checkParameterNotNull(call, "call");
        final int i = this.index;
        final List list = this.urls;
        final UnaryFunction callback = this.onResult;
        final HttpClient httpClient = this.client;
        final ActivitySplash activitySplash = this.activity;
        String urlStr = (String) list.get(i);
        int defaultFlag = ActivitySplash.DEFAULT_FLAG;
        HttpResponseBody body = response.body;
        String signature = body != null ? body.readString() : null;
        // The body is read in full before the response is closed.
        response.close();
        // Accept the first successful response that carries a non-blank body.
        if (!activitySplash.urlFound && response.isSuccessful() && (signature != null && !StringUtils.isBlank(signature))) {
            activitySplash.urlFound = true;
            final String signatureUrl = (String) list.get(i);
            // Delivery is posted to the UI thread.
            activitySplash.runOnUiThread(new UrlDeliveryTask(callback, list, i));
        } else {
            ActivitySplash.checkUrls(i + 1, list, callback, httpClient, activitySplash);
        }
    }
}
