package app.download;

import java.util.List;

/**
 * Compares the adapter's current items with a new list, position by position.
 */
public final class DownloadDiffCallback {
    public final DownloadsAdapter adapter;
    public final List newItems;

    public DownloadDiffCallback(DownloadsAdapter adapter, List newItems) {
        this.adapter = adapter;
        this.newItems = newItems;
    }

    public final boolean areContentsTheSame(int oldPosition, int newPosition) {
        // oldPosition indexes adapter.items and newPosition indexes newItems. The whole entries
        // are compared, not just the URL.
        return t5.u_2.d(this.adapter.items.get(oldPosition), this.newItems.get(newPosition));
    }

    // Two entries are the same download when their URLs match.
    public final boolean areItemsTheSame(int oldPosition, int newPosition) {
        String oldUrl = ((DownloadEntity) this.adapter.items.get(oldPosition)).fileUrl;
        String newUrl = ((DownloadEntity) this.newItems.get(newPosition)).fileUrl;
        return t5.u_2.d(oldUrl, newUrl);
    }
}
