/*
 * Acts on a choice from a finished download's options menu: open the file, download it again,
 * delete the file from disk along with its entry, or remove only the entry. Returns true for the
 * four known menu ids and false for any other, leaving unhandled items to PopupMenu.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import shir.film.v1.R;

public final class MenuItemClickHandler implements PopupMenu.OnMenuItemClickListener {
    public final DownloadViewHolder holder;
    public final DownloadEntity item;
    public final DownloadsAdapter adapter;

    public MenuItemClickHandler(DownloadViewHolder holder, DownloadEntity item, DownloadsAdapter adapter) {
        this.holder = holder;
        this.item = item;
        this.adapter = adapter;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // These checks throw a NullPointerException if a captured field is null, before any action
        // runs.
        Intrinsics.checkNotNullParameter(this.holder, "$holder");
        Intrinsics.checkNotNullParameter(this.item, "$item");
        Intrinsics.checkNotNullParameter(this.adapter, "this$0");
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_open) {
            Context context = this.holder.itemView.getContext();
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), this.item.fileName);
            String name = file.getName();
            Intrinsics.checkNotNullExpressionValue(name, "name");
            // The lower-cased text after the last dot, or an empty string when the name has none,
            // picks the MIME type.
            String extension = StringsKt.substringAfterLast(name, '.', "").toLowerCase();
            Intrinsics.checkNotNullExpressionValue(extension, "this as java.lang.String).toLowerCase()");
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            // The authority must match the app's FileProvider, ending in ".provider"; flag 1 below
            // is FLAG_GRANT_READ_URI_PERMISSION so the viewer can read the file.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            Intent intent = new Intent("android.intent.action.VIEW");
            if (mimeType == null) {
                mimeType = "*/*";
            }
            intent.setDataAndType(uri, mimeType);
            intent.setFlags(1);
            context.startActivity(intent);
            return true;
        } else if (itemId == R.id.action_redownload) {
            // Re-download goes through the resume callback with the same entity.
            this.adapter.onResumeCallback.invoke(this.item);
            return true;
        } else if (itemId == R.id.action_delete_file) {
            // The path is rebuilt from the public Downloads directory and fileName, the same place
            // the open action reads from.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), this.item.fileName);
            if (file.exists()) {
                file.delete();
            }
            // The entry is removed whether or not a file was found on disk.
            this.adapter.onRemoveCallback.invoke(this.item);
            return true;
        } else if (itemId == R.id.action_remove) {
            // Here the file on disk is left in place; only the entry is removed.
            this.adapter.onRemoveCallback.invoke(this.item);
            return true;
        } else {
            return false;
        }
    }
}
