package databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

/**
 * The views of layout/dialog_permission that PermissionDialog keeps, in the order it passes them.
 */
public final class DialogPermissionBinding {
    public final MaterialButton btnHelp;
    public final MaterialButton btnSetting;
    public final ImageView imgClose;
    public final ImageView imgStatusDownloadBack;
    public final ImageView imgStatusNotification;
    public final LinearLayout linDownload;
    public final LinearLayout linNotification;
    public final TextView tvStatusDownload;
    public final TextView tvStatusNotification;

    public DialogPermissionBinding(MaterialButton btnHelp, MaterialButton btnSetting, ImageView imgClose,
            ImageView imgStatusDownloadBack, ImageView imgStatusNotification, LinearLayout linDownload,
            LinearLayout linNotification, TextView tvStatusDownload, TextView tvStatusNotification) {
        this.btnHelp = btnHelp;
        this.btnSetting = btnSetting;
        this.imgClose = imgClose;
        this.imgStatusDownloadBack = imgStatusDownloadBack;
        this.imgStatusNotification = imgStatusNotification;
        this.linDownload = linDownload;
        this.linNotification = linNotification;
        this.tvStatusDownload = tvStatusDownload;
        this.tvStatusNotification = tvStatusNotification;
    }
}
