/*
 * Opens a popup menu of download options anchored to the row's more-options icon when it is
 * clicked. Each menu choice goes to a MenuItemClickHandler for the same holder, item and adapter.
 */
package app.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import kotlin.jvm.internal.Intrinsics;

import shir.film.v1.R;

public final class OptionsMenuOpener implements View.OnClickListener {
    public final DownloadViewHolder holder;
    public final ImageView anchor;
    public final DownloadEntity item;
    public final DownloadsAdapter adapter;

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullParameter(this.holder, "$holder");
        Intrinsics.checkNotNullParameter(this.item, "$item");
        // A new menu is built on each click, so no menu state is kept between clicks.
        PopupMenu menu = new PopupMenu(this.holder.itemView.getContext(), this.anchor);
        menu.getMenuInflater().inflate(R.menu.download_options_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(new MenuItemClickHandler(this.holder, this.item, this.adapter));
        menu.show();
    }

    public OptionsMenuOpener(DownloadViewHolder holder, ImageView anchor, DownloadEntity item, DownloadsAdapter adapter) {
        this.holder = holder;
        this.anchor = anchor;
        this.item = item;
        this.adapter = adapter;
    }
}
