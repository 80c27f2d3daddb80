package app.download;

import android.widget.Toast;

import shir.film.v1.download.DownloadServiceExt2;

/**
 * Shows a download failure as a short toast, with the exception message after the prefix.
 */
public final class DownloadFailedToastEn extends y5.f_2 implements f6.p_2 {
    public final DownloadServiceExt2 service;
    public final Exception error;

    public DownloadFailedToastEn(DownloadServiceExt2 service, Exception error, w5.e_2 continuation) {
        super(continuation);
        this.service = service;
        this.error = error;
    }

    @Override
    public final w5.e_2 b(Object value, w5.e_2 continuation) {
        // Fresh instance per continuation, carrying the same service and exception.
        return new DownloadFailedToastEn(service, error, continuation);
    }

    @Override
    public final Object g(Object scope, Object continuation) {
        // Runs the body at once with unit and returns unit.
        DownloadFailedToastEn task = (DownloadFailedToastEn) b((n6.t_2) scope, (w5.e_2) continuation);
        s5.j_2 unit = s5.j_2.a;
        task.l(unit);
        return unit;
    }

    @Override
    public final Object l(Object result) {
        x5.a_2 suspended = x5.a_2.COROUTINE_SUSPENDED;
        n6.u_2.b0(result);
        // String concatenation appends a null exception message as the text "null".
        Toast
            .makeText(
                service.getApplicationContext(),
                "Download failed: " + error.getMessage(),
                (0)
            )
            .show();
        return s5.j_2.a;
    }
}
