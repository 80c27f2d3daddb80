/*
 * Builds the error screen and gives its retry button a NavClickListener of kind 0, which loads
 * App.baseUrl again in the activity's WebView. It reaches that activity through the delegate field
 * at tap time.
 */
package app.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import shir.film.v1.R;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorFragment extends Fragment {
    public static final int DEFAULT_ARG;

    /**
     * Assigned by the owner after construction. A tap while it is still null throws an
     * uninitialized property exception instead of reloading.
     */
    public ActivityHolder delegate;

    static {
        DEFAULT_ARG = 0;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View inflate = inflater.inflate(R.layout.fragment_error, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        ((Button) inflate.findViewById(R.id.btnTry)).setOnClickListener(new NavClickListener(0, this));
        return inflate;
    }
}
