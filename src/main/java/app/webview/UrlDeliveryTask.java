package app.webview;

import java.util.List;

import functions.UnaryFunction;
import util.KotlinUtils;

public final class UrlDeliveryTask implements Runnable {
    public final int index;
    public final UnaryFunction onResult;
    public final List urls;

    public UrlDeliveryTask(UnaryFunction onResult, List urls, int i) {
        this.onResult = onResult;
        this.urls = urls;
        this.index = i;
    }

    /**
     * Posted to the UI thread to hand the URL at index to the callback. An index outside the list
     * throws from List.get.
     */
    @Override
    public final void run() {
        UnaryFunction callback = this.onResult;
        KotlinUtils.checkParameterNotNull(callback, "$onResult");
        List list = this.urls;
        KotlinUtils.checkParameterNotNull(list, "$urls");
        callback.invoke(list.get(this.index));
    }
}
