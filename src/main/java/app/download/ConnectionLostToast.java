package app.download;

import android.widget.Toast;

import shir.film.v1.download.DownloadServiceExt2;

/**
 * Shows a short toast from the download service. The service reference is the only state it holds.
 */
public final class ConnectionLostToast extends y5.f_2 implements f6.p_2 {
    public final DownloadServiceExt2 service;

    public ConnectionLostToast(DownloadServiceExt2 service, w5.e_2 continuation) {
        super(continuation);
        this.service = service;
    }

    @Override
    public final w5.e_2 b(Object value, w5.e_2 continuation) {
        // Builds a fresh instance for the given continuation with the same service, so each run
        // keeps its own state.
        return new ConnectionLostToast(service, continuation);
    }

    @Override
    public final Object g(Object scope, Object continuation) {
        ConnectionLostToast task = (ConnectionLostToast) b((n6.t_2) scope, (w5.e_2) continuation);
        s5.j_2 unit = s5.j_2.a;
        // Runs the body at once with the unit value and returns unit. Nothing in l waits.
        task.l(unit);
        return unit;
    }

    @Override
    public final Object l(Object result) {
        x5.a_2 suspended = x5.a_2.COROUTINE_SUSPENDED;
        n6.u_2.b0(result);
        // The application context keeps the toast independent of any activity. Length 0 is
        // Toast.LENGTH_SHORT.
        Toast
            .makeText(
                this.service.getApplicationContext(),
                "\u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0642\u0637\u0639 \u0634\u062f. \u062f\u0627\u0646\u0644\u0648\u062f \u0628\u0647 \u062d\u0627\u0644\u062a \u0645\u06a9\u062b \u062f\u0631\u0622\u0645\u062f.",
                (0)
            )
            .show();
        return s5.j_2.a;
    }
}
