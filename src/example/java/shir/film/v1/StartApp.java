package shir.film.v1;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import site.SiteServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does, with Robolectric as the host and the stubs/ site on this
 * machine: launches ActivitySplash, lets its check pick a site address, opens the MainActivity it
 * asks for and prints what the screen shows. An example driver, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer site = SiteServer.start(SiteServer.DEFAULT_PORT);
        try {
            String[] urls = org.robolectric.RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.site_urls);
            System.out.println("Site addresses in the settings: " + String.join(", ", urls));
            ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
            Intent next = null;
            for (int i = 0; i < 500 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(splash).getNextStartedActivity();
                Thread.sleep(20);
            }
            if (next == null) {
                System.out.println("The splash found no answering address.");
                return;
            }
            System.out.println("The splash picked " + App.baseUrl + " and opens " + next.getComponent().getShortClassName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            System.out.println("MainActivity loads " + shadowOf(main.webView).getLastLoadedUrl()
                    + " with headers " + shadowOf(main.webView).getLastAdditionalHttpHeaders());
            print(main.findViewById(R.id.mainRoot), "  ");
        } finally {
            site.stop(0);
        }
    }

    private static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String shown = view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.GONE ? "gone" : "invisible";
        System.out.println(indent + view.getClass().getSimpleName() + id + " (" + shown + ")");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
