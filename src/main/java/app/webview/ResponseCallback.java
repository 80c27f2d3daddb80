/*
 * Receives OkHttp results for MainActivity and stores a successful body as text on the activity:
 * code 0 fills pendingTitle, and any other code fills pendingMessage. Failures only log and post
 * IndexedTask 1 or 2 to the UI thread.
 */
package app.webview;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import shir.film.v1.MainActivity;

import tasks.IndexedTask;

public final class ResponseCallback implements Callback {
    /**
     * Picks which activity field a body fills and which IndexedTask a failure posts.
     */
    public final int code;
    public final MainActivity activity;

    public ResponseCallback(MainActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override // okhttp3.Callback
    public final void onResponse(Call call, Response response) throws IOException {
        switch (this.code) {
            case 0:
                Intrinsics.checkNotNullParameter(call, "call");
                int flag = MainActivity.DEFAULT_FLAG;
                MainActivity mainActivity = this.activity;
                mainActivity.logDebug("onResponse");
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    // String.valueOf turns a null body into the four-letter text null, so the
                    // field still ends up non-empty. For enqueued calls, OkHttp runs this off the
                    // UI thread.
                    mainActivity.pendingTitle = String.valueOf(body != null ? body.string() : null);
                }
                // The response is closed whether or not it succeeded; an unsuccessful one leaves
                // the field unchanged.
                response.close();
                return;
            default:
                Intrinsics.checkNotNullParameter(call, "call");
                int flag2 = MainActivity.DEFAULT_FLAG;
                MainActivity mainActivity2 = this.activity;
                mainActivity2.logDebug("onResponse");
                if (response.isSuccessful()) {
                    ResponseBody body2 = response.body();
                    mainActivity2.pendingMessage = String.valueOf(body2 != null ? body2.string() : null);
                }
                response.close();
                return;
        }
    }

    @Override // okhttp3.Callback
    public final void onFailure(Call call, IOException e) {
        switch (this.code) {
            case 0:
                Intrinsics.checkNotNullParameter(call, "call");
                int flag = MainActivity.DEFAULT_FLAG;
                this.activity.logDebug("onFailure");
                // The failure is not stored on the activity; what follows is the UI-thread task
                // with index 1.
                this.activity.runOnUiThread(new IndexedTask(1));
                return;
            default:
                Intrinsics.checkNotNullParameter(call, "call");
                int flag2 = MainActivity.DEFAULT_FLAG;
                this.activity.logDebug("onFailure");
                this.activity.runOnUiThread(new IndexedTask(2));
                return;
        }
    }
}
