package app.download;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import shir.film.v1.R;

import w0.k1_2;

/**
 * Caches the row's child views once per holder, so binding does not search the view tree on every
 * call.
 */
public final class DownloadViewHolder extends k1_2 {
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

        // Every id below must exist in item_download with the type it is cast to, or construction
        // throws.
        View fileNameViewLocal = itemView.findViewById(R.id.tvFileName);
        t5.u_2.l(fileNameViewLocal, "findViewById(...)");
        this.fileNameView = (TextView) fileNameViewLocal;

        View progressTextViewLocal = itemView.findViewById(R.id.tvProgress);
        t5.u_2.l(progressTextViewLocal, "findViewById(...)");
        this.progressTextView = (TextView) progressTextViewLocal;

        View progressBarLocal = itemView.findViewById(R.id.progressBar);
        t5.u_2.l(progressBarLocal, "findViewById(...)");
        this.progressBar = (ProgressBar) progressBarLocal;

        View pauseButtonLocal = itemView.findViewById(R.id.btnPauseResume);
        t5.u_2.l(pauseButtonLocal, "findViewById(...)");
        this.pauseResumeButton = (Button) pauseButtonLocal;

        View deleteButtonLocal = itemView.findViewById(R.id.btnDelete);
        t5.u_2.l(deleteButtonLocal, "findViewById(...)");
        this.deleteButton = (Button) deleteButtonLocal;

        View fileSizeViewLocal = itemView.findViewById(R.id.tvFileSize);
        t5.u_2.l(fileSizeViewLocal, "findViewById(...)");
        this.fileSizeView = (TextView) fileSizeViewLocal;

        View speedViewLocal = itemView.findViewById(R.id.tvDownloadSpeed);
        t5.u_2.l(speedViewLocal, "findViewById(...)");
        this.speedView = (TextView) speedViewLocal;

        View speedLayoutLocal = itemView.findViewById(R.id.linSpeeds);
        t5.u_2.l(speedLayoutLocal, "findViewById(...)");
        this.speedLayout = (RelativeLayout) speedLayoutLocal;

        // The more-options view's type is checked here, but the view is not kept. The adapter
        // looks it up again on every bind.
        View moreOptionsLocal = itemView.findViewById(R.id.btnMoreOptions);
        t5.u_2.l(moreOptionsLocal, "findViewById(...)");
        ImageView moreOptionsLocalUnused = (ImageView) moreOptionsLocal;
    }
}
