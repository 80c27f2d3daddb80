/*
 * Feeds a list of DownloadEntity rows to a RecyclerView and fills each row with name, size,
 * estimated time left, progress and speed. Button clicks do not act on downloads here. They are
 * routed, through DownloadActionListener, OptionsMenuOpener and MenuItemClickHandler, to the
 * pause, resume and remove callbacks given at construction. The public items list is the only data
 * source; nothing in this class adds to it, and DownloadDiffCallback reads it as the old list.
 */
package app.download;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import shir.film.v1.R;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DownloadsAdapter extends RecyclerView.Adapter {
    public final Function1 onPauseCallback;
    public final Function1 onResumeCallback;
    public final Function1 onRemoveCallback;
    public final ArrayList items;

    /**
     * Stores the three callbacks that row buttons invoke with the row's DownloadEntity.
     */
    public DownloadsAdapter(Function1 onPause, Function1 onResume, Function1 onRemove) {
        this.onPauseCallback = onPause;
        this.onResumeCallback = onResume;
        this.onRemoveCallback = onRemove;
        // items starts empty, and getItemCount() reports its size as the row count.
        this.items = new ArrayList<>();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DownloadViewHolder viewHolder = (DownloadViewHolder) holder;
        DownloadEntity item = (DownloadEntity) this.items.get(position);
        String fileName = item.fileName;
        viewHolder.fileNameView.setText(fileName);
        int progress = item.progress;
        // (100 - progress) is an int but is multiplied by the long totalBytes, so the product is
        // computed in long; for progress 40 and 1,000,000 total bytes, remainingBytes is 600,000.
        long totalBytes = item.totalBytes;
        // bytes still to download, estimated from the percentage
        long remainingBytes = (100 - progress) * totalBytes / 100;
        String speed = item.downloadSpeed;
        long secondsLeft;
        // No estimate is made for a finished, empty or "0 KB/s" speed; time left then stays 0 and
        // shows as empty.
        if (!Intrinsics.areEqual(speed, "complete") && speed.length() > 0 && !Intrinsics.areEqual(speed, "0 KB/s")) {
            // The speed text is split on a space into number and unit, so "100 KB/s" gives 100 and
            // "KB/s".
            List parts = StringsKt.split(speed, new String[]{" "}, false, 0);
            String number = (String) parts.get(0);
            Intrinsics.checkNotNullParameter(number, "<this>");
            Double parsed;
            try {
                parsed = StringsKt.toDoubleOrNull(number);
            } catch (NumberFormatException e) {
                parsed = null;
            }
            double bytesPerSecond;
            if (parsed != null) {
                bytesPerSecond = parsed;
            } else {
                bytesPerSecond = 0.0;
            }
            // A missing unit is taken as KB/s; a unit other than KB/s or MB/s leaves the number as
            // bytes per second.
            String unit = (String) (1 <= CollectionsKt.getLastIndex(parts) ? parts.get(1) : null);
            if (unit == null) {
                unit = "KB/s";
            }
            if (Intrinsics.areEqual(unit, "KB/s")) {
                // Example: 100 KB/s is 102,400 bytes per second, so 600,000 remaining bytes give
                // 5.86, truncated to 5 seconds.
                bytesPerSecond *= 1024;
            } else if (Intrinsics.areEqual(unit, "MB/s")) {
                bytesPerSecond *= 1024;
                bytesPerSecond *= 1024;
            }
            // Text that is not a number parses as 0, which skips the division and leaves no
            // estimate.
            if (bytesPerSecond > 0.0) {
                secondsLeft = (long) (remainingBytes / bytesPerSecond);
            } else {
                secondsLeft = 0L;
            }
        } else {
            secondsLeft = 0L;
        }
        String timeLeft;
        if (secondsLeft > 0L) {
            // Under a minute shows as "5sec"; 125 seconds becomes "2m 5s".
            if (secondsLeft < 60L) {
                timeLeft = new StringBuilder().append(secondsLeft).append("sec").toString();
            } else {
                long minutes = secondsLeft / 60;
                long seconds = secondsLeft % 60;
                timeLeft = new StringBuilder().append(minutes).append("m ").append(seconds).append('s').toString();
            }
        } else {
            timeLeft = "";
        }
        long megabyte = 1048576;
        // Integer division truncates to whole megabytes, so 5,500,000 bytes shows as 5.
        long downloadedMb = item.downloadedBytes / megabyte;
        long totalMb = totalBytes / megabyte;
        StringBuilder sizeBuilder = new StringBuilder();
        // With a total of 0 only the downloaded amount is shown, e.g. "5 MB - 5sec".
        if (totalBytes > 0L) {
            sizeBuilder.append(downloadedMb).append(" MB/").append(totalMb);
        } else {
            sizeBuilder.append(downloadedMb);
        }
        String sizeText = sizeBuilder.append(" MB - ").append(timeLeft).toString();
        viewHolder.fileSizeView.setText(sizeText);
        boolean paused = item.isPaused;
        StringBuilder sb = new StringBuilder();
        // Gives texts such as "40% 100 KB/s", "40% Paused" or "100% Completed".
        sb.append(progress);
        if (progress < 100) {
            if (!paused) {
                sb.append("% ").append(speed);
            } else {
                sb.append("% Paused");
            }
        } else {
            sb.append("% Completed");
        }
        viewHolder.progressTextView.setText(sb.toString());
        ProgressBar progressBarRef = viewHolder.progressBar;
        progressBarRef.setProgress(progress);
        View speedLayoutRef = viewHolder.speedLayout;
        TextView speedViewRef = viewHolder.speedView;
        // Visibility 8 is View.GONE and 0 is View.VISIBLE; finished rows hide the progress bar and
        // speed views entirely.
        if (progress >= 100) {
            progressBarRef.setVisibility(8);
            speedLayoutRef.setVisibility(8);
            speedViewRef.setVisibility(8);
        } else {
            progressBarRef.setVisibility(0);
            speedLayoutRef.setVisibility(0);
            speedViewRef.setVisibility(0);
            speedViewRef.setText(paused ? "Paused" : speed);
        }
        // the delete button is hidden only while a download is running
        int deleteVisibility = progress < 100 && !paused ? 8 : 0;
        View deleteButtonRef = viewHolder.deleteButton;
        deleteButtonRef.setVisibility(deleteVisibility);
        // Listeners are set on every bind because a recycled holder would otherwise keep the
        // listener of the item it showed before.
        deleteButtonRef.setOnClickListener(new DownloadActionListener(this, item, 0));
        View itemView = viewHolder.itemView;
        Button pauseResumeButtonRef = viewHolder.pauseResumeButton;
        if (progress >= 100) {
            pauseResumeButtonRef.setText("View File");
            // Kind 2 opens the downloaded file, with the holder as target so the listener can
            // reach a Context.
            pauseResumeButtonRef.setOnClickListener(new DownloadActionListener(viewHolder, item, 2));
            ImageView moreOptionsLocal = (ImageView) itemView.findViewById(R.id.btnMoreOptions);
            moreOptionsLocal.setVisibility(0);
            moreOptionsLocal.setOnClickListener(new OptionsMenuOpener(viewHolder, moreOptionsLocal, item, this));
        } else {
            pauseResumeButtonRef.setText(paused ? "Resume" : "Pause");
            // This constructor uses kind 1, which pauses or resumes depending on item.isPaused at
            // click time.
            pauseResumeButtonRef.setOnClickListener(new DownloadActionListener(item, this));
            ((ImageView) itemView.findViewById(R.id.btnMoreOptions)).setVisibility(8);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself; the
        // parent is still passed so its layout parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download, parent, false);
        Intrinsics.checkNotNull(view);
        return new DownloadViewHolder(view);
    }
}
