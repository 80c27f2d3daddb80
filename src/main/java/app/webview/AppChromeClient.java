/*
 * Handles the WebView's browser-side requests for MainActivity. JavaScript alert and confirm boxes
 * become native dialogs, media permission requests are filtered by origin, and file inputs open an
 * image chooser. Dialog answers go back to the page through JsDialogClickListener. The file
 * chooser leaves its callback and the camera image path on the activity, where the chooser's
 * result can be matched to them.
 */
package app.webview;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import shir.film.v1.App;
import shir.film.v1.MainActivity;

public final class AppChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public AppChromeClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The dialog cannot be dismissed without a button, so its JsResult is settled by a button
        // press and the waiting script resumes; returning true tells the WebView that the alert is
        // handled here.
        new AlertDialog.Builder(this.activity)
                .setTitle("")
                .setMessage(message)

                .setPositiveButton("تایید", new JsDialogClickListener(result, 2))
                .setNegativeButton("بازگشت", new JsDialogClickListener(result, 3))
                .setCancelable(false)
                .show();
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        new AlertDialog.Builder(this.activity)
                .setTitle("")
                .setMessage(message)
                .setPositiveButton("تایید", new JsDialogClickListener(result, 0))
                .setNegativeButton("بازگشت", new JsDialogClickListener(result, 1))
                .setCancelable(false)
                .show();
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        Intrinsics.checkNotNull(permissionRequest);
        // Only the site's own pages may use the camera; a page from any other origin is denied.
        Uri origin = permissionRequest.getOrigin();
        Uri site = Uri.parse(App.baseUrl);
        // Authority covers host and port, so a page on the same host but with another port or
        // scheme is denied, as is a request with no origin.
        if (origin == null || !Intrinsics.areEqual(origin.getScheme(), site.getScheme()) || !Intrinsics.areEqual(origin.getAuthority(), site.getAuthority())) {
            permissionRequest.deny();
            return;
        }
        String[] resources = permissionRequest.getResources();
        Intrinsics.checkNotNull(resources);
        // Only VIDEO_CAPTURE is granted, on its first match; other resources asked for in the same
        // request, such as audio, are left out. An empty list, or one without video, reaches index
        // >= length and is denied.
        int length = resources.length;
        int index = 0;
        while (true) {
            if (index >= length) {
                permissionRequest.deny();
                return;
            }
            if (Intrinsics.areEqual(resources[index], "android.webkit.resource.VIDEO_CAPTURE")) {
                permissionRequest.grant(new String[]{"android.webkit.resource.VIDEO_CAPTURE"});
                return;
            }
            index++;
        }
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        MainActivity mainActivity = this.activity;
        // The callback is kept on the activity and this method never calls it, so the page's file
        // input waits until it is invoked from there.
        mainActivity.filePathCallback = valueCallback;
        mainActivity.getClass();
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The camera intent gets an output file only if some app can handle image capture.
        if (intent.resolveActivity(mainActivity.getPackageManager()) != null) {
            File file = null;
            try {
                file = mainActivity.createImageFile();
                intent.putExtra("PhotoPath", mainActivity.cameraImagePath);
            } catch (IOException ignored) {
            }
            if (file != null) {
                // The path is stored with a file: prefix, while the camera receives a content Uri
                // from the FileProvider whose authority is the package name plus .provider.
                mainActivity.cameraImagePath = "file:" + file.getAbsolutePath();
                Uri uri = FileProvider.getUriForFile(mainActivity.getApplicationContext(), mainActivity.getPackageName() + ".provider", file);
                Intrinsics.checkNotNullExpressionValue(uri, "getUriForFile(...)");
                intent.putExtra("output", uri);
            }
        }
        Intent intent2 = new Intent("android.intent.action.GET_CONTENT");
        intent2.addCategory("android.intent.category.OPENABLE");
        intent2.setType("image/*");
        // The gallery picker is the chooser's main intent and the camera intent is an extra
        // choice; the result returns to the activity with request code 100.
        Intent[] initialIntents = {intent};
        Intent intent3 = new Intent("android.intent.action.CHOOSER");
        intent3.putExtra("android.intent.extra.INTENT", intent2);
        intent3.putExtra("android.intent.extra.TITLE", "Select Image Source");
        intent3.putExtra("android.intent.extra.INITIAL_INTENTS", initialIntents);
        mainActivity.startActivityForResult(intent3, 100);
        return true;
    }
}
