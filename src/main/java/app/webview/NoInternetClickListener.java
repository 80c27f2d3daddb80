/*
 * Handles the two buttons of the no-internet screen, reaching the MainActivity through the owning
 * fragment's delegate at tap time. Kind 0 retries. With a network it posts an ActionRunnable with
 * code 10 to the main thread after 800 ms; without one it shows the no-network fragment again. Any
 * other kind opens the activity's pendingMessage string as a URI in a view intent.
 */
package app.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import shir.film.v1.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class NoInternetClickListener implements View.OnClickListener {
    public final NoInternetFragment owner;
    public final int kind;

    /**
     * Takes the owner first and the kind second, the reverse of NavClickListener's argument order.
     */
    public NoInternetClickListener(NoInternetFragment owner, int i) {
        this.kind = i;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        NoInternetFragment noInternetFragment = this.owner;
        switch (i) {
            case 0:
                int i2 = NoInternetFragment.DEFAULT_ARG;
                Intrinsics.checkNotNullParameter(noInternetFragment, "this$0");
                ActivityHolder permissionDelegate = noInternetFragment.delegate;
                if (permissionDelegate == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("delegate");
                    throw null;
                }
                int i3 = MainActivity.DEFAULT_FLAG;
                final MainActivity mainActivity = permissionDelegate.activity;
                // Example: tapping retry offline calls showNoNetFragment and posts nothing.
                // Online, the ActionRunnable runs about 800 ms later on the main looper, whichever
                // thread posted it.
                if (mainActivity.isNetworkAvailable()) {
                    new Handler(Looper.getMainLooper()).postDelayed(new ActionRunnable(mainActivity, 10), 800L);
                    return;
                } else {
                    mainActivity.showNoNetFragment();
                    return;
                }
            default:
                int i4 = NoInternetFragment.DEFAULT_ARG;
                Intrinsics.checkNotNullParameter(noInternetFragment, "this$0");
                ActivityHolder permissionDelegate2 = noInternetFragment.delegate;
                if (permissionDelegate2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("delegate");
                    throw null;
                }
                Intent intent = new Intent("android.intent.action.VIEW");
                MainActivity mainActivity2 = permissionDelegate2.activity;
                // The string is read at tap time, so a value set after the screen was built is the
                // one opened.
                Uri uri = Uri.parse(mainActivity2.pendingMessage);
                Intrinsics.checkNotNullExpressionValue(uri, "parse(this)");
                intent.setData(uri);
                mainActivity2.startActivity(intent);
                return;
        }
    }
}
