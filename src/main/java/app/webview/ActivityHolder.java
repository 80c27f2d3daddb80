/*
 * Keeps a MainActivity reference in one final field and does nothing else.
 */
package app.webview;

import shir.film.v1.MainActivity;

public final class ActivityHolder {
    public final MainActivity activity;

    public ActivityHolder(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
