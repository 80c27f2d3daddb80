package app.webview;

import connection.HttpCall;

import http.HttpCallback;
import http.HttpResponse;
import http.HttpResponseBody;

import java.io.IOException;

import runtime.KotlinUtils;

import shir.film.v1.MainActivity;

import tasks.IndexedTask;

public final class ResponseCallback implements HttpCallback {
    public final int code;
    public final MainActivity activity;

    public ResponseCallback(MainActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override // http.HttpCallback
    public final void onResponse(HttpCall call, HttpResponse response) {
        switch (this.code) {
            case 0:
                KotlinUtils.checkParameterNotNull(call, "call");
                int flag = MainActivity.DEFAULT_FLAG;
                MainActivity mainActivity = this.activity;
                mainActivity.logDebug("onResponse");
                if (response.isSuccessful()) {
                    HttpResponseBody body = response.body;
                    mainActivity.pendingTitle = String.valueOf(body != null ? body.asString() : null);
                }
                response.close();
                return;
            default:
                KotlinUtils.checkParameterNotNull(call, "call");
                int flag2 = MainActivity.DEFAULT_FLAG;
                MainActivity mainActivity2 = this.activity;
                mainActivity2.logDebug("onResponse");
                if (response.isSuccessful()) {
                    HttpResponseBody body2 = response.body;
                    mainActivity2.pendingMessage = String.valueOf(body2 != null ? body2.asString() : null);
                }
                response.close();
                return;
        }
    }

    @Override // http.HttpCallback
    public final void onFailure(HttpCall call, IOException e) {
        switch (this.code) {
            case 0:
                KotlinUtils.checkParameterNotNull(call, "call");
                int flag = MainActivity.DEFAULT_FLAG;
                this.activity.logDebug("onFailure");
                this.activity.runOnUiThread(new IndexedTask(1));
                return;
            default:
                KotlinUtils.checkParameterNotNull(call, "call");
                int flag2 = MainActivity.DEFAULT_FLAG;
                this.activity.logDebug("onFailure");
                this.activity.runOnUiThread(new IndexedTask(2));
                return;
        }
    }
}
