/*
 * Compares the adapter's current items with a new list for DiffUtil. The old side is read live
 * from adapter.items, so the diff must be calculated before that list is replaced with the new
 * entries.
 */
package app.download;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadDiffCallback extends DiffUtil.Callback {
    public final DownloadsAdapter adapter;
    public final List newItems;

    public DownloadDiffCallback(DownloadsAdapter adapter, List newItems) {
        this.adapter = adapter;
        this.newItems = newItems;
    }

    @Override
    public final int getOldListSize() {
        return this.adapter.items.size();
    }

    @Override
    public final int getNewListSize() {
        return this.newItems.size();
    }

    @Override
    public final boolean areContentsTheSame(int oldPosition, int newPosition) {
        // Whole entries are compared with equals through Intrinsics.areEqual, which also counts
        // two nulls as equal.
        return Intrinsics.areEqual(this.adapter.items.get(oldPosition), this.newItems.get(newPosition));
    }

    // Two entries are the same download when their URLs match.
    @Override
    public final boolean areItemsTheSame(int oldPosition, int newPosition) {
        String oldUrl = ((DownloadEntity) this.adapter.items.get(oldPosition)).fileUrl;
        String newUrl = ((DownloadEntity) this.newItems.get(newPosition)).fileUrl;
        // Two null URLs also count as the same item.
        return Intrinsics.areEqual(oldUrl, newUrl);
    }
}
