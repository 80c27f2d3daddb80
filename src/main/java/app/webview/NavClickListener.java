/*
 * Dispatches button taps by the kind chosen at construction, casting target to the type that kind
 * expects. Kind 0 reloads App.baseUrl in a MainActivity's WebView, reached through an
 * ErrorFragment's delegate. Kind 1 closes a MainActivity after dismissing its snackbar, and any
 * other value sends a DownloadActivity back. A target of the wrong type for its kind fails with a
 * ClassCastException on the first tap, not at construction.
 */
package app.webview;

import android.view.View;
import android.webkit.WebView;

import com.google.android.material.snackbar.Snackbar;

import shir.film.v1.App;
import shir.film.v1.MainActivity;
import shir.film.v1.R;
import shir.film.v1.download.DownloadActivity;

import kotlin.jvm.internal.Intrinsics;

public final class NavClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Only 0 and 1 are matched; every other value, negative ones
     * included, takes the DownloadActivity branch.
     */
    public final int kind;
    public final Object target;

    public NavClickListener(int i, Object target) {
        this.kind = i;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                ErrorFragment errorFragment = (ErrorFragment) obj;
                int i2 = ErrorFragment.DEFAULT_ARG;
                Intrinsics.checkNotNullParameter(errorFragment, "this$0");
                ActivityHolder permissionDelegate = errorFragment.delegate;
                if (permissionDelegate == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("delegate");
                    throw null;
                }
                int i3 = MainActivity.DEFAULT_FLAG;
                // Both the delegate and the activity's WebView must be set by tap time. Either
                // being null throws instead of loading.
                MainActivity activity = permissionDelegate.activity;
                WebView view2 = activity.webView;
                if (view2 != null) {
                    // Headers are rebuilt by the activity on every tap, so each retry sends the
                    // values current at that moment.
                    view2.loadUrl(App.baseUrl, activity.buildRequestHeaders());
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webview");
                    throw null;
                }
            case 1:
                MainActivity activity2 = (MainActivity) obj;
                int i4 = MainActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                // The snackbar field must already be set, or this branch throws before closing
                // anything.
                Snackbar bar = activity2.snackbar;
                if (bar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("snack");
                    throw null;
                }
                bar.dismiss();
                activity2.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                activity2.finish();
                return;
            default:
                DownloadActivity activity3 = (DownloadActivity) obj;
                int i5 = DownloadActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(activity3, "this$0");
                activity3.onBackPressed();
                return;
        }
    }
}
