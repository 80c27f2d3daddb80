/*
 * Runs one of several actions on a MainActivity, chosen by the integer code given at construction,
 * so one Runnable type can be posted with runOnUiThread for each of them. Some codes post further
 * instances: 1 posts 8, and 5 posts 6 or 7 depending on the notification permission. The actions
 * read or change state kept on the activity, such as its WebView, pendingTitle and
 * noNetFragmentFlag. Several of them report to the loaded page by calling its JavaScript function
 * permission_status. A code outside 0 to 9 takes the default branch, which hides the no-network
 * overlay and reloads the page.
 */
package app.webview;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import androidx.core.content.ContextCompat;

import dispatch.ActivityTask;

import permissions.PermissionDelegate;

import kotlin.jvm.internal.Intrinsics;

import shir.film.v1.MainActivity;
import shir.film.v1.R;
import shir.film.v1.download.DownloadActivity;

public final class ActionRunnable implements Runnable
{
    /**
     * Selects the branch of run(); 0 to 9 each have a case, and every other value takes the
     * default reload path.
     */
    public final int code;
    public final MainActivity activity;

    public ActionRunnable(MainActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public final void run() {
        FragmentManager supportFragmentManager;
        switch (this.code) {
            case 0:
                MainActivity mainActivity = this.activity;
                int flag = MainActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.noNetFragmentFlag = false;
                return;
            case 1:
                MainActivity mainActivityx = this.activity;
                int flag1 = MainActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(mainActivityx, "this$0");
                // The version is read in case 8, which is posted to the UI thread instead of being
                // run inline here.
                mainActivityx.runOnUiThread(new ActionRunnable(mainActivityx, 8));
                return;
            case 2:
                MainActivity mainActivityxx = this.activity;
                int flag2 = MainActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(mainActivityxx, "this$0");
                mainActivityxx.showNoNetFragment();
                return;
            case 3:
                MainActivity mainActivityxxx = this.activity;
                int flag3 = MainActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(mainActivityxxx, "this$0");
                mainActivityxxx.startActivity(new Intent(mainActivityxxx, DownloadActivity.class));
                return;
            case 4:
                MainActivity mainActivityxxxx = this.activity;
                int flag4 = MainActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(mainActivityxxxx, "this$0");
                PermissionDelegate delegate =  new PermissionDelegate();
                PermissionDialog permissionDialog = new PermissionDialog();
                permissionDialog.delegate = delegate;
                permissionDialog.setArguments(new Bundle());
                // The dialog is attached to the activity's support fragment manager under the tag
                // dialogPermission, by which it can be found again.
                supportFragmentManager = mainActivityxxxx.getSupportFragmentManager();

                permissionDialog.show(supportFragmentManager, "dialogPermission");
                return;
            case 5:
                MainActivity mainActivityxxxxx = this.activity;
                int flag5 = MainActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(mainActivityxxxxx, "this$0");
                // Below API 33 notifications need no runtime grant, so older devices go straight
                // to the granted path; a checkSelfPermission result of 0 is PERMISSION_GRANTED.
                // Example: on API 31 the first test is true and code 7 is posted without asking.
                if (Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(mainActivityxxxxx.getApplicationContext(), "android.permission.POST_NOTIFICATIONS") == 0) {
                    mainActivityxxxxx.runOnUiThread(new ActionRunnable(mainActivityxxxxx, 7));
                    return;
                }
                // The page is told 'no_ok' first, and then the system prompt is requested using
                // the permission list and request code kept on the activity.
                mainActivityxxxxx.runOnUiThread(new ActionRunnable(mainActivityxxxxx, 6));
                String[] permissions = mainActivityxxxxx.notificationPermissions;
                int requestCode = mainActivityxxxxx.permissionRequestCode;
                mainActivityxxxxx.requestPermissions(permissions, requestCode);
                return;
            case 6:
                MainActivity mainActivityxxxxxx = this.activity;
                int flag6 = MainActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(mainActivityxxxxxx, "this$0");
                WebView webView = mainActivityxxxxxx.webView;
                // A null webView means the activity has not set it yet; the Intrinsics call then
                // throws UninitializedPropertyAccessException, so the throw null after it is never
                // reached.
                if (webView != null) {
                    webView.loadUrl("javascript: permission_status('no_ok')");
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webview");
                    throw null;
                }
            case 7:
                MainActivity mainActivityxxxxxxx = this.activity;
                int flag7 = MainActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(mainActivityxxxxxxx, "this$0");
                WebView webView2 = mainActivityxxxxxxx.webView;
                if (webView2 != null) {
                    webView2.loadUrl("javascript: permission_status('ok')");
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webview");
                    throw null;
                }
            case 8:
                MainActivity mainActivityxxxxxxxx = this.activity;
                int flag8 = MainActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(mainActivityxxxxxxxx, "this$0");
                String versionName;
                try {
                    versionName = mainActivityxxxxxxxx.getPackageManager().getPackageInfo(mainActivityxxxxxxxx.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    // The lookup is for the app's own package; if it fails anyway, the checked
                    // exception leaves run() unchanged instead of being wrapped.
                    throw sneakyThrow(e);
                }
                // The version name is handed to an ActivityTask with code 12, which is posted to
                // the UI thread.
                mainActivityxxxxxxxx.runOnUiThread(new ActivityTask(12, mainActivityxxxxxxxx, versionName));
                return;
            case 9:
                MainActivity mainActivityxxxxxxxxx = this.activity;
                int defaultCode = AppWebViewClient.DEFAULT_CODE;
                Intrinsics.checkNotNullParameter(mainActivityxxxxxxxxx, "this$0");
                int flag9 = MainActivity.DEFAULT_FLAG;
                mainActivityxxxxxxxxx.logDebug("jsCode");
                // pendingTitle holds script text that is run as JavaScript in the current page;
                // onPageFinished posts this case only when that text is non-empty.
                String jsCode = mainActivityxxxxxxxxx.pendingTitle;
                mainActivityxxxxxxxxx.logDebug("injectJavaScript" + jsCode);
                String script = "javascript:  " + jsCode + " ";
                WebView webView3 = mainActivityxxxxxxxxx.webView;
                if (webView3 != null) {
                    webView3.evaluateJavascript(script, null);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webview");
                    throw null;
                }
            default:
                MainActivity mainActivityxxxxxxxxxx = this.activity;
                int flag10 = MainActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(mainActivityxxxxxxxxxx, "this$0");
                ((FrameLayout) mainActivityxxxxxxxxxx.findViewById(R.id.frmContainerNoNet)).setVisibility(8);
                WebView webView4 = mainActivityxxxxxxxxxx.webView;
                if (webView4 != null) {
                    webView4.reload();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webview");
                    throw null;
                }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked under erasure, so the original exception is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e), so the
        // compiler sees that branch end.
        throw (T) thrown;
    }
}
