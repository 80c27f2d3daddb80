package dispatch;

import shir.film.v1.MainActivity;

/**
 * Work for the main screen, run on the UI thread. kind 12 sends the app's version to the page.
 */
public final class ActivityTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final String value;

    public ActivityTask(int kind, MainActivity activity, String value) {
        this.kind = kind;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        if (this.kind == 12) {
            this.activity.webView.loadUrl("javascript: app_version('" + this.value + "')");
        }
    }
}
