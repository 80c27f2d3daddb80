/*
 * Delivers one chosen URL to a callback: when run, it passes urls.get(index) to onResult.
 * UrlRetryCallback posts it with runOnUiThread. The index must still be valid for the list at run
 * time, or get throws.
 */
package app.webview;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class UrlDeliveryTask implements Runnable {
    public final int index;
    public final Function1 onResult;
    public final List urls;

    public UrlDeliveryTask(Function1 onResult, List urls, int i) {
        this.onResult = onResult;
        this.urls = urls;
        this.index = i;
    }

    @Override
    public final void run() {
        Function1 callback = this.onResult;
        Intrinsics.checkNotNullParameter(callback, "$onResult");
        List list = this.urls;
        Intrinsics.checkNotNullParameter(list, "$urls");
        callback.invoke(list.get(this.index));
    }
}
