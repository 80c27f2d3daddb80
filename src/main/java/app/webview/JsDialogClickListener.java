/*
 * Settles a JavaScript dialog's JsResult when a dialog button is clicked. Codes 0 and 2 confirm
 * it, 1 and any other code cancel it, and a null result is ignored.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * AppChromeClient passes 0 and 1 for confirm boxes and 2 and 3 for alerts.
     */
    public final int code;
    public final JsResult result;

    public JsDialogClickListener(JsResult jsResult, int code) {
        this.code = code;
        this.result = jsResult;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.code) {
            case 0:
                JsResult jsResult = this.result;
                if (jsResult != null) {
                    jsResult.confirm();
                    return;
                }
                return;
            case 1:
                JsResult jsResult2 = this.result;
                if (jsResult2 != null) {
                    jsResult2.cancel();
                    return;
                }
                return;
            case 2:
                JsResult jsResult3 = this.result;
                if (jsResult3 != null) {
                    jsResult3.confirm();
                    return;
                }
                return;
            default:
                JsResult jsResult4 = this.result;
                if (jsResult4 != null) {
                    jsResult4.cancel();
                    return;
                }
                return;
        }
    }
}
