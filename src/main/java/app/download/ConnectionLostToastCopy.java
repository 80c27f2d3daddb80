package app.download;

import android.widget.Toast;

import shir.film.v1.download.DownloadServiceExt2;

/**
 * Shows a short toast from the download service. The service reference is its only state.
 */
public final class ConnectionLostToastCopy extends y5.f_2 implements f6.p_2 {
    public final DownloadServiceExt2 service;

    public ConnectionLostToastCopy(DownloadServiceExt2 service, w5.e_2 continuation) {
        super(continuation);
        this.service = service;
    }

    @Override
    public final w5.e_2 b(Object value, w5.e_2 continuation) {
        // Each continuation gets a new instance that carries the same service.
        return new ConnectionLostToastCopy(service, continuation);
    }

    @Override
    public final Object g(Object scope, Object continuation) {
        Object f = b((n6.t_2) scope, (w5.e_2) continuation);
        ConnectionLostToastCopy toast = (ConnectionLostToastCopy) f;
        s5.j_2 unit = s5.j_2.a;
        // The body runs immediately with unit, and unit is returned.
        toast.l(unit);
        return unit;
    }

    @Override
    public final Object l(Object result) {
        x5.a_2 suspended = x5.a_2.COROUTINE_SUSPENDED;
        n6.u_2.b0(result);
        // Uses the application context and Toast.LENGTH_SHORT (0).
        Toast
            .makeText(
                this.service.getApplicationContext(),
                "اتصال اینترنت قطع شد. دانلود به حالت مکث درآمد.",
                (0)
            )
            .show();
        return s5.j_2.a;
    }
}
