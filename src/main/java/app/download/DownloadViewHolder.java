/*
 * Holds one download row's child views, found once when the row view is created so binding can set
 * them directly. Each lookup is checked for null and cast to the expected widget type. A layout
 * missing one of these ids, or using another widget type for it, therefore fails at construction
 * with an exception.
 */
package app.download;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import shir.film.v1.R;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadViewHolder extends RecyclerView.ViewHolder {
    public final TextView fileNameView;
    public final TextView progressTextView;
    public final ProgressBar progressBar;
    public final Button pauseResumeButton;
    public final Button deleteButton;
    public final TextView fileSizeView;
    public final TextView speedView;
    public final RelativeLayout speedLayout;

    public DownloadViewHolder(View itemView) {
        super(itemView);

        View fileNameViewLocal = itemView.findViewById(R.id.tvFileName);
        // checkNotNullExpressionValue throws a NullPointerException mentioning findViewById if the
        // id is absent from this row's layout.
        Intrinsics.checkNotNullExpressionValue(fileNameViewLocal, "findViewById(...)");
        // The cast throws ClassCastException if the layout uses another widget type for this id.
        this.fileNameView = (TextView) fileNameViewLocal;

        View progressTextViewLocal = itemView.findViewById(R.id.tvProgress);
        Intrinsics.checkNotNullExpressionValue(progressTextViewLocal, "findViewById(...)");
        this.progressTextView = (TextView) progressTextViewLocal;

        View progressBarLocal = itemView.findViewById(R.id.progressBar);
        Intrinsics.checkNotNullExpressionValue(progressBarLocal, "findViewById(...)");
        this.progressBar = (ProgressBar) progressBarLocal;

        View pauseButtonLocal = itemView.findViewById(R.id.btnPauseResume);
        Intrinsics.checkNotNullExpressionValue(pauseButtonLocal, "findViewById(...)");
        this.pauseResumeButton = (Button) pauseButtonLocal;

        View deleteButtonLocal = itemView.findViewById(R.id.btnDelete);
        Intrinsics.checkNotNullExpressionValue(deleteButtonLocal, "findViewById(...)");
        this.deleteButton = (Button) deleteButtonLocal;

        View fileSizeViewLocal = itemView.findViewById(R.id.tvFileSize);
        Intrinsics.checkNotNullExpressionValue(fileSizeViewLocal, "findViewById(...)");
        this.fileSizeView = (TextView) fileSizeViewLocal;

        View speedViewLocal = itemView.findViewById(R.id.tvDownloadSpeed);
        Intrinsics.checkNotNullExpressionValue(speedViewLocal, "findViewById(...)");
        this.speedView = (TextView) speedViewLocal;

        View speedLayoutLocal = itemView.findViewById(R.id.linSpeeds);
        Intrinsics.checkNotNullExpressionValue(speedLayoutLocal, "findViewById(...)");
        // DownloadsAdapter toggles this layout's visibility together with the progress bar and
        // speed text.
        this.speedLayout = (RelativeLayout) speedLayoutLocal;

        // The more-options icon is checked for presence and type here too; DownloadsAdapter looks
        // it up again from itemView when binding.
        View moreOptionsLocal = itemView.findViewById(R.id.btnMoreOptions);
        Intrinsics.checkNotNullExpressionValue(moreOptionsLocal, "findViewById(...)");
        ImageView moreOptionsLocalUnused = (ImageView) moreOptionsLocal;
    }
}
