/*
 * Probes a list of candidate URLs one index at a time through OkHttp. A failure, an unsuccessful
 * status, or a null or blank body hands the next index to ActivitySplash.checkUrls with the same
 * list, callback, client and activity. The first acceptable response sets the activity's urlFound
 * flag and posts a UrlDeliveryTask for that index to the UI thread.
 */
package app.webview;

import java.io.IOException;
import java.util.List;

import kotlin.jvm.functions.Function1;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import shir.film.v1.ActivitySplash;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

public final class UrlRetryCallback implements Callback {
    public final OkHttpClient client;
    public final Function1 onResult;
    public final List urls;
    public final int index;
    public final ActivitySplash activity;

    public UrlRetryCallback(int i, List list, Function1 onResult, OkHttpClient client, ActivitySplash activity) {
        this.index = i;
        this.urls = list;
        this.onResult = onResult;
        this.client = client;
        this.activity = activity;
    }

    @Override
    public final void onFailure(Call call, IOException iOException) {
        Intrinsics.checkNotNullParameter(call, "call");
        final int i = this.index;
        List list = this.urls;
        final String str = (String) list.get(i);
        int defaultFlag = ActivitySplash.DEFAULT_FLAG;
        // Example: with three URLs, a network failure on index 0 calls checkUrls with index 1.
        ActivitySplash.checkUrls(i + 1, list, this.onResult, this.client, this.activity);
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        Intrinsics.checkNotNullParameter(call, "call");
        final int i = this.index;
        final List list = this.urls;
        final Function1 callback = this.onResult;
        final OkHttpClient httpClient = this.client;
        final ActivitySplash activitySplash = this.activity;
        String urlStr = (String) list.get(i);
        int defaultFlag = ActivitySplash.DEFAULT_FLAG;
        ResponseBody body = response.body();
        // string() can throw IOException, which this method passes on instead of moving to the
        // next index.
        String signature = body != null ? body.string() : null;
        response.close();
        // Accept the first successful response that carries a non-blank body.
        if (!activitySplash.urlFound && response.isSuccessful() && (signature != null && !StringsKt.isBlank(signature))) {
            // urlFound is set before posting, so a later good response takes the else branch and
            // moves on instead of delivering again. Example: if index 2 answers 200 with text
            // after index 1 was accepted, it calls checkUrls with index 3.
            activitySplash.urlFound = true;
            final String signatureUrl = (String) list.get(i);
            activitySplash.runOnUiThread(new UrlDeliveryTask(callback, list, i));
        } else {
            ActivitySplash.checkUrls(i + 1, list, callback, httpClient, activitySplash);
        }
    }
}
