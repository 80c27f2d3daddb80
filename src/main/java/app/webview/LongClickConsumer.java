/*
 * Consumes every long click by returning true, so the view's default long-press handling never
 * runs.
 */
package app.webview;

import android.view.View;

import shir.film.v1.MainActivity;

public final class LongClickConsumer implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View view) {
        int flag = MainActivity.DEFAULT_FLAG;
        return true;
    }
}
