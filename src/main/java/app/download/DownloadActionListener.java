/*
 * Handles clicks on a download row, with one class serving three actions picked by kind: removing
 * an item, toggling its pause state, or opening the finished file in another app. The first two
 * act through the DownloadsAdapter's callbacks, the third through an Intent. The target field
 * holds the adapter for kinds 0 and 1 and the DownloadViewHolder for any other kind, and onClick
 * casts it to match, so kind and target must be paired that way.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.text.StringsKt;

public final class DownloadActionListener implements View.OnClickListener {
    public final int kind;
    public final DownloadEntity item;
    public final Object target;

    /**
     * Shortcut for the pause/resume action: kind is fixed at 1 and target is the adapter.
     */
    public DownloadActionListener(DownloadEntity item, DownloadsAdapter adapter) {
        kind = 1;
        this.item = item;
        this.target = adapter;
    }

    // 0: remove the item, 1: pause or resume it, otherwise: open the downloaded file
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                {
                    DownloadsAdapter adapter = (DownloadsAdapter) target;
                    adapter.onRemoveCallback.invoke(item);
                    return;
                }
            case 1:
                {
                    // A paused item gets the resume callback and a running one the pause callback,
                    // judged by isPaused at click time.
                    DownloadsAdapter adapter = (DownloadsAdapter) target;
                    (item.isPaused ? adapter.onResumeCallback : adapter.onPauseCallback).invoke(item);
                    return;
                }
            default:
                {
                    RecyclerView.ViewHolder holder = (DownloadViewHolder) target;
                    Context context = holder.itemView.getContext();
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                            item.fileName);
                    String name = file.getName();
                    // Takes the text after the last dot, lower-cased, for the MIME lookup; a name
                    // with no dot gives an empty extension. For example "Movie.MP4" gives "mp4".
                    String extension = StringsKt.substringAfterLast(name, '.', "").toLowerCase();
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    // The authority is the package name plus ".provider", which must match a
                    // FileProvider declared for the app; getUriForFile throws
                    // IllegalArgumentException otherwise.
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
                    // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, letting the receiving app read the
                    // content URI.
                    intent.setFlags(1);
                    context.startActivity(intent);
                    return;
                }
        }
    }

    /**
     * General form: kind 0 or 1 needs a DownloadsAdapter as target, any other kind a
     * DownloadViewHolder.
     */
    public DownloadActionListener(Object target, DownloadEntity item, int kind) {
        this.kind = kind;
        this.target = target;
        this.item = item;
    }
}
