package tasks;

import android.util.Log;

/**
 * Run on the UI thread when a fetch of the main screen fails: kind 1 the page script, kind 2 the
 * Telegram link. The page goes on without it; the failure is logged.
 */
public final class IndexedTask implements Runnable {
    public final int kind;

    public IndexedTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        Log.w("MainActivity", this.kind == 1 ? "The page script could not be fetched" : "The Telegram link could not be fetched");
    }
}
