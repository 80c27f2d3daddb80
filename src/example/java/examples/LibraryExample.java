package examples;

import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.loader.uri.AssetUriLoader;
import crypto.keyspec.CompactKeySpec;
import crypto.params.CryptoDefaults;
import graphics.pathparser.PathSegment;
import io.reactivex.disposables.Disposable;
import loading.LoadResult;
import okhttp3.OkHttpClient;
import rx.core.Scheduler;
import rx.core.Worker;
import security.digest.DigestAlgorithmTable;
import site.SiteServer;
import workers.ThreadWorker;

import static org.robolectric.Shadows.shadowOf;

/**
 * Calls the library code (AssetUriLoader, PathSegment, rx.core, crypto and security) on input it
 * makes and prints the results. An example, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("ttf", "font/ttf");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");

        System.out.println("AssetUriLoader");
        AssetUriLoader assets = new AssetUriLoader(0, context.getAssets());
        show("  asset vazir.ttf", assets.open2(Uri.parse("file:///android_asset/vazir.ttf"), ""));
        File note = new File(context.getFilesDir(), "note.txt");
        Files.write(note.toPath(), "hello from a file".getBytes(StandardCharsets.UTF_8));
        show("  file note.txt", assets.open2(Uri.fromFile(note), ""));
        HttpServer site = SiteServer.start(0);
        try {
            String address = "http://127.0.0.1:" + site.getAddress().getPort() + "/telegram.txt";
            show("  address " + address, new AssetUriLoader(1, new OkHttpClient()).open2(Uri.EMPTY, address));
        } finally {
            site.stop(0);
        }
        show("  missing asset", assets.open2(Uri.parse("file:///android_asset/missing.txt"), ""));

        System.out.println("PathSegment");
        bounds("  line M0,0 L30,0 L30,20", new PathSegment('M', new float[]{0, 0}), new PathSegment('L', new float[]{30, 0, 30, 20}));
        bounds("  curve M0,0 C0,20 40,20 40,0", new PathSegment('M', new float[]{0, 0}), new PathSegment('C', new float[]{0, 20, 40, 20, 40, 0}));
        bounds("  arc M0,0 A10,10 0 0 1 20,0", new PathSegment('M', new float[]{0, 0}), new PathSegment('A', new float[]{10, 10, 0, 0, 1, 20, 0}));
        bounds("  close m5,5 h10 v10 z", new PathSegment('m', new float[]{5, 5}), new PathSegment('h', new float[]{10}),
                new PathSegment('v', new float[]{10}), new PathSegment('z', new float[0]));

        System.out.println("rx.core");
        ThreadWorker worker = new ThreadWorker();
        Scheduler scheduler = new Scheduler() {
            @Override
            public Worker createWorker() {
                return worker;
            }
        };
        CountDownLatch ran = new CountDownLatch(1);
        String caller = Thread.currentThread().getName();
        Disposable task = scheduler.scheduleDirect(() -> {
            System.out.println("  the action ran on thread " + Thread.currentThread().getName() + " (called from " + caller + ")");
            ran.countDown();
        });
        ran.await(5, TimeUnit.SECONDS);
        worker.executor.awaitTermination(5, TimeUnit.SECONDS);
        System.out.println("  worker disposed after it: " + worker.disposed + ", task disposed: " + task.isDisposed());

        System.out.println("crypto and security");
        new CryptoDefaults();
        new CompactKeySpec(1, new short[][]{{1}}, new short[][]{{2}}, new short[]{3});
        System.out.println("  CryptoDefaults, CompactKeySpec and DigestAlgorithmTable (mode " + DigestAlgorithmTable.defaultMode + ") load");
    }

    private static void show(String what, LoadResult result) throws Exception {
        if (result == null) {
            System.out.println(what + ": null");
            return;
        }
        try (InputStream stream = result.stream) {
            byte[] first = new byte[16];
            int n = Math.max(stream.read(first), 0);
            System.out.println(what + ": " + result.mimeType + ", first bytes " + Arrays.toString(Arrays.copyOf(first, n)));
        }
    }

    private static void bounds(String what, PathSegment... segments) {
        Path path = new Path();
        PathSegment.drawPath(segments, path);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        System.out.println(what + ": bounds " + bounds.toShortString());
    }
}
