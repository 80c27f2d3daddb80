/*
 * Shows a transparent dialog that fills the window and lists the storage and notification
 * permission states. onCreateView resolves every required view into a DialogPermissionBinding,
 * throwing if one is missing, and hands five click targets to PermissionClickListener instances.
 * onViewCreated then sizes, centers and styles the dialog window. updatePermissionStatus reads
 * live grants through ContextCompat and paints each row's text, icon and tint. Every use of the
 * binding throws until onCreateView has stored it, so the refresh callers depend on the view
 * existing.
 */
package app.webview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import androidx.core.content.ContextCompat;

import databinding.DialogPermissionBinding;

import androidx.fragment.app.DialogFragment;

import permissions.PermissionDelegate;

import shir.film.v1.App;
import shir.film.v1.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Full-screen dialog showing whether the storage and notification permissions are granted. The
 * status is recomputed after permission results, after activity results and on resume.
 */
public final class PermissionDialog extends DialogFragment {
    public static final int DEFAULT_ARG;
    /**
     * Must be assigned before the dialog is dismissed, since onDismiss throws when it is still
     * null.
     */
    public PermissionDelegate delegate;
    /**
     * Null until onCreateView stores it. Each access checks it and throws an uninitialized
     * property exception, so no status refresh can succeed before the view exists.
     */
    public DialogPermissionBinding binding;
    public final String[] requiredPermissions;
    public final int requestCode;

    static {
        DEFAULT_ARG = 0;
    }

    public PermissionDialog() {
        // Each instance gets its own one-element array naming only the notification permission,
        // with request code 4.
        this.requestCode = 4;
        this.requiredPermissions = new String[]{"android.permission.POST_NOTIFICATIONS"};
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handling runs first. The refresh then ignores the request and result codes, so
        // any returning activity triggers it, and it throws if the view was never created.
        super.onActivityResult(requestCode, resultCode, data);
        updatePermissionStatus();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        // Dismissal completes in the base class before the delegate check, so a missing delegate
        // throws only after the dialog is already dismissed.
        super.onDismiss(dialog);
        if (delegate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("delegate");
            throw null;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Dialog dialog = getDialog();
        Intrinsics.checkNotNull(dialog);
        // The dialog must already exist when the view is created.
        View inflate = inflater.inflate(R.layout.dialog_permission, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        // i tracks the ID being looked up, so when a lookup returns null the exception at the end
        // names that view. Example: if btnHelp and btnSetting exist but imgClose is absent, i
        // holds R.id.imgClose when the nesting falls through.
        int i = R.id.btnHelp;
        MaterialButton materialButton = inflate.findViewById(R.id.btnHelp);
        if (materialButton != null) {
            i = R.id.btnSetting;
            MaterialButton materialButton2 = inflate.findViewById(R.id.btnSetting);
            if (materialButton2 != null) {
                i = R.id.imgClose;
                ImageView imageView = inflate.findViewById(R.id.imgClose);
                if (imageView != null) {
                    i = R.id.imgStatusDownloadBack;
                    ImageView imageView2 = inflate.findViewById(R.id.imgStatusDownloadBack);
                    if (imageView2 != null) {
                        i = R.id.imgStatusNotification;
                        ImageView imageView3 = inflate.findViewById(R.id.imgStatusNotification);
                        if (imageView3 != null) {
                            i = R.id.linDownload;
                            LinearLayout linearLayout = inflate.findViewById(R.id.linDownload);
                            if (linearLayout != null) {
                                i = R.id.linNotification;
                                LinearLayout linearLayout2 = inflate.findViewById(R.id.linNotification);
                                if (linearLayout2 != null) {
                                    i = R.id.tvHeader;
                                    // The header is only checked for presence; it is not kept in
                                    // the binding.
                                    if (inflate.findViewById(R.id.tvHeader) != null) {
                                        i = R.id.tvStatusDownload;
                                        TextView textView = inflate.findViewById(R.id.tvStatusDownload);
                                        if (textView != null) {
                                            i = R.id.tvStatusNotification;
                                            TextView textView2 = inflate.findViewById(R.id.tvStatusNotification);
                                            if (textView2 != null) {
                                                // The inflated root must be a RelativeLayout, or
                                                // this cast throws a ClassCastException.
                                                RelativeLayout relativeLayout = (RelativeLayout) inflate;
                                                // The binding holds nine views. Listeners are wired
                                                // only after all of them have been found.
                                                this.binding = new DialogPermissionBinding(materialButton, materialButton2, imageView, imageView2, imageView3, linearLayout, linearLayout2, textView, textView2);
                                                // Each click target gets its own
                                                // PermissionClickListener with a distinct kind:
                                                // btnHelp 0, btnSetting 1, linDownload 2, imgClose
                                                // 3, linNotification 4.
                                                materialButton.setOnClickListener(new PermissionClickListener(this, 0));
                                                DialogPermissionBinding dialogPermissionBinding = this.binding;
                                                if (dialogPermissionBinding == null) {
                                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                    throw null;
                                                }
                                                dialogPermissionBinding.btnSetting.setOnClickListener(new PermissionClickListener(this, 1));
                                                // Below API 29 the download row is made visible (0
                                                // is VISIBLE). At 29 and above its visibility is
                                                // left as the layout declares it.
                                                if (Build.VERSION.SDK_INT < 29) {
                                                    DialogPermissionBinding dialogPermissionBinding2 = this.binding;
                                                    if (dialogPermissionBinding2 == null) {
                                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                        throw null;
                                                    }
                                                    dialogPermissionBinding2.linDownload.setVisibility(0);
                                                }
                                                DialogPermissionBinding dialogPermissionBinding3 = this.binding;
                                                if (dialogPermissionBinding3 == null) {
                                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                    throw null;
                                                }
                                                // linDownload gets its listener at every API level,
                                                // whatever its visibility.
                                                dialogPermissionBinding3.linDownload.setOnClickListener(new PermissionClickListener(this, 2));
                                                DialogPermissionBinding dialogPermissionBinding4 = this.binding;
                                                if (dialogPermissionBinding4 == null) {
                                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                    throw null;
                                                }
                                                dialogPermissionBinding4.imgClose.setOnClickListener(new PermissionClickListener(this, 3));
                                                DialogPermissionBinding dialogPermissionBinding5 = this.binding;
                                                if (dialogPermissionBinding5 == null) {
                                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                    throw null;
                                                }
                                                dialogPermissionBinding5.linNotification.setOnClickListener(new PermissionClickListener(this, 4));
                                                // The inflated root is returned. The binding keeps
                                                // references to its child views for later refreshes.
                                                return inflate;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. getResourceName turns the tracked ID into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are not inspected. The refresh reads the live grants instead, so granted and
        // denied outcomes take the same path.
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        updatePermissionStatus();
    }

    /**
     * Resumes, then recomputes the status, so the binding must already exist.
     */
    @Override
    public final void onResume() {
        super.onResume();
        updatePermissionStatus();
    }

    /**
     * Rewrites both status rows from the current grants. Every step needs binding, so this must
     * not run before onCreateView has built it.
     */
    public final void updatePermissionStatus() {
        // The notification row is shown (VISIBLE) from API 33, where POST_NOTIFICATIONS is a
        // runtime permission. Below that it is set to GONE (8), so it takes no space.
        if (Build.VERSION.SDK_INT >= 33) {
            DialogPermissionBinding dialogPermissionBinding = this.binding;
            if (dialogPermissionBinding != null) {
                dialogPermissionBinding.linNotification.setVisibility(0);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        } else {
            DialogPermissionBinding dialogPermissionBinding2 = this.binding;
            if (dialogPermissionBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            dialogPermissionBinding2.linNotification.setVisibility(8);
        }
        // Storage is shown as not granted whenever the check returns anything other than 0, on
        // every API level; its row is visible only below 29.
        if (ContextCompat.checkSelfPermission(requireContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            DialogPermissionBinding dialogPermissionBinding3 = this.binding;
            if (dialogPermissionBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // Not-granted state: the text reads not_granted and the close icon is tinted red.
            // SRC_IN keeps the icon's shape and replaces its color.
            dialogPermissionBinding3.tvStatusDownload.setText(requireContext().getResources().getString(R.string.not_granted));
            DialogPermissionBinding dialogPermissionBinding4 = this.binding;
            if (dialogPermissionBinding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            dialogPermissionBinding4.imgStatusDownloadBack.setImageResource(R.drawable.ic_baseline_close_24);
            DialogPermissionBinding dialogPermissionBinding5 = this.binding;
            if (dialogPermissionBinding5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // The tint color is resolved from the application context. The text comes from
            // requireContext(), which throws if the fragment is not attached.
            Context appContext = App.appContext;
            dialogPermissionBinding5.imgStatusDownloadBack.setColorFilter(ContextCompat.getColor(appContext, R.color.red), PorterDuff.Mode.SRC_IN);
        } else {
            DialogPermissionBinding dialogPermissionBinding6 = this.binding;
            if (dialogPermissionBinding6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // Granted state: granted text and the tick icon tinted with colorAccent.
            dialogPermissionBinding6.tvStatusDownload.setText(requireContext().getResources().getString(R.string.granted));
            DialogPermissionBinding dialogPermissionBinding7 = this.binding;
            if (dialogPermissionBinding7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            dialogPermissionBinding7.imgStatusDownloadBack.setImageResource(R.drawable.ic_tick);
            DialogPermissionBinding dialogPermissionBinding8 = this.binding;
            if (dialogPermissionBinding8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            Context appContext = App.appContext;
            dialogPermissionBinding8.imgStatusDownloadBack.setColorFilter(ContextCompat.getColor(appContext, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        }
        // Below API 33 the && short-circuits, so the notification status always falls through to
        // granted. Example: on API 31 the check is never made, and the hidden row reads granted
        // with a tick.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(App.appContext, "android.permission.POST_NOTIFICATIONS") != 0) {
            DialogPermissionBinding dialogPermissionBinding9 = this.binding;
            if (dialogPermissionBinding9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // Uses the same text, close icon and red tint as the storage row's not-granted state.
            dialogPermissionBinding9.tvStatusNotification.setText(requireContext().getResources().getString(R.string.not_granted));
            DialogPermissionBinding dialogPermissionBinding10 = this.binding;
            if (dialogPermissionBinding10 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            dialogPermissionBinding10.imgStatusNotification.setImageResource(R.drawable.ic_baseline_close_24);
            DialogPermissionBinding dialogPermissionBinding11 = this.binding;
            if (dialogPermissionBinding11 != null) {
                dialogPermissionBinding11.imgStatusNotification.setColorFilter(ContextCompat.getColor(App.appContext, R.color.red), PorterDuff.Mode.SRC_IN);
                // Returning here skips the granted writes below, so each refresh leaves the row in
                // exactly one state.
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }
        // Reached on API 33 and above with the permission granted, or on any lower level.
        DialogPermissionBinding dialogPermissionBinding12 = this.binding;
        if (dialogPermissionBinding12 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // Granted text, tick icon and accent tint mirror the storage row's granted state.
        dialogPermissionBinding12.tvStatusNotification.setText(requireContext().getResources().getString(R.string.granted));
        DialogPermissionBinding dialogPermissionBinding13 = this.binding;
        if (dialogPermissionBinding13 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        dialogPermissionBinding13.imgStatusNotification.setImageResource(R.drawable.ic_tick);
        DialogPermissionBinding dialogPermissionBinding14 = this.binding;
        if (dialogPermissionBinding14 != null) {
            dialogPermissionBinding14.imgStatusNotification.setColorFilter(ContextCompat.getColor(App.appContext, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Assumes getDialog() and its window are non-null; each checkNotNull throws otherwise.
        Dialog dialog = getDialog();
        Intrinsics.checkNotNull(dialog);
        Window window = dialog.getWindow();
        Intrinsics.checkNotNull(window);
        // Mode 4 asks for the keyboard to be shown. setSoftInputMode replaces the whole mode, so
        // the later call with 2 (hidden) is the one that stays.
        window.setSoftInputMode(4);
        Dialog dialog2 = getDialog();
        Intrinsics.checkNotNull(dialog2);
        // Lets the back key cancel the dialog, which then passes through onDismiss and its
        // delegate check.
        dialog2.setCancelable(true);
        Dialog dialog3 = getDialog();
        Intrinsics.checkNotNull(dialog3);
        Window window2 = dialog3.getWindow();
        Intrinsics.checkNotNull(window2);
        // -1 is MATCH_PARENT for both width and height, so the window fills the screen.
        window2.setLayout(-1, -1);
        Dialog dialog4 = getDialog();
        Intrinsics.checkNotNull(dialog4);
        Window window3 = dialog4.getWindow();
        Intrinsics.checkNotNull(window3);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows.
        window3.setBackgroundDrawable(new ColorDrawable(0));
        Dialog dialog5 = getDialog();
        Intrinsics.checkNotNull(dialog5);
        Window window4 = dialog5.getWindow();
        Intrinsics.checkNotNull(window4);
        // 17 is Gravity.CENTER.
        window4.setGravity(17);
        Dialog dialog6 = getDialog();
        Intrinsics.checkNotNull(dialog6);
        Window window5 = dialog6.getWindow();
        Intrinsics.checkNotNull(window5);
        window5.setSoftInputMode(2);
        Dialog dialog7 = getDialog();
        Intrinsics.checkNotNull(dialog7);
        // Together with setCancelable(true), outside touches are ignored while the back key still
        // cancels.
        dialog7.setCanceledOnTouchOutside(false);
    }
}
