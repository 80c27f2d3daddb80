/*
 * Builds the no-internet screen and wires two buttons to NoInternetClickListener: btnTry as kind
 * 0, the retry, and btnTelegram as kind 1, which opens a link. Both listeners read the delegate
 * only when tapped, so it must be assigned before either button is used, not before inflation.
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

public final class NoInternetFragment extends Fragment {
    public static final int DEFAULT_ARG;

    public ActivityHolder delegate;

    static {
        DEFAULT_ARG = 0;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View inflate = inflater.inflate(R.layout.fragment_no_internet, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        ((Button) inflate.findViewById(R.id.btnTry)).setOnClickListener(new NoInternetClickListener(this, 0));
        ((Button) inflate.findViewById(R.id.btnTelegram)).setOnClickListener(new NoInternetClickListener(this, 1));
        return inflate;
    }
}
