/*
 * Opens a URI as a stream and wraps it, with a MIME type, in a LoadResult; the kind set at
 * construction picks the branch of open2. Kind 0 reads an app asset through an AssetManager when
 * the first path segment is android_asset, and otherwise the local file at the URI's path. Any
 * other kind fetches filePath through an OkHttpClient. Open failures caught here are logged and
 * give null.
 */
package app.loader.uri;

import android.content.res.AssetManager;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import loaders.UriLoader;

import loading.LoadResult;

import kotlin.jvm.internal.Intrinsics;

public final class AssetUriLoader extends UriLoader {

    /**
     * Selects the branch in open2: 0 for asset or file reads, and any other value for an HTTP
     * fetch.
     */
    public final int kind;
    /**
     * Holds either an AssetManager or an OkHttpClient; kind 0 checks its type, while the default
     * branch casts it straight to OkHttpClient.
     */
    public final Object source;

    /**
     * Feeds the HTTP branch of open2; with kind 0, asset URIs give null because source is not an
     * AssetManager, but plain file paths still open.
     */
    public AssetUriLoader(int kind, OkHttpClient client) {
        this.kind = kind;
        this.source = client;
    }

    /** Kind 0's way in: it reads assets through this AssetManager. */
    public AssetUriLoader(int kind, AssetManager assets) {
        this.kind = kind;
        this.source = assets;
    }

    @Override
    public final LoadResult open2(Uri fileUri, String filePath) {
        LoadResult targetObj = null;
        switch (kind) {
            case 0: {
                List<String> segments = fileUri.getPathSegments();
                // A URI with no path segments skips both reads and returns null.
                if (segments != null && segments.size() != 0) {
                    boolean isAsset = "android_asset".equals(segments.get(0));
                    String secn = fileUri.getLastPathSegment();
                    InputStream stream = null;

                    if (isAsset) {
                        if (source instanceof AssetManager) {
                            StringBuilder builder = new StringBuilder();

                            int secnSize = segments.size();

                            // Rejoins the segments after android_asset into an asset-relative
                            // path: segments [android_asset, fonts, a.ttf] give fonts/a.ttf.
                            for (int i = 1; i < secnSize; ++i) {
                                if (i != 1) {
                                    builder.append('/');
                                }
                                builder.append(segments.get(i));
                            }
                            try {
                                // A missing asset throws IOException here, which is logged and
                                // leaves stream null.
                                stream = ((AssetManager) source).open(builder.toString());
                            } catch (IOException err) {
                                err.printStackTrace();
                            }
                        }

                    } else {
                        try {
                            stream = new BufferedInputStream(new FileInputStream(new File(fileUri.getPath())));
                        } catch (FileNotFoundException err) {
                            err.printStackTrace();
                        }
                    }

                    if (stream != null) {
                        // The type comes only from the extension of the last segment; an unknown
                        // extension gives a null type but still a result.
                        String mimeType =
                                MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(secn));
                        targetObj = new LoadResult(22, mimeType, stream);
                    }
                }
                return targetObj;
            }

            default: {
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(filePath);
                Object tag = Object.class.cast(filePath);
                Intrinsics.checkNotNull(tag);
                requestBuilder.tag(Object.class, tag);
                Request request = requestBuilder.build();

                Response fis;
                try {
                    OkHttpClient client = (OkHttpClient) source;
                    // Runs the call synchronously on the caller's thread; a network failure is
                    // logged and leaves fis null.
                    fis = client.newCall(request).execute();
                } catch (IOException err) {
                    err.printStackTrace();
                    fis = null;
                }

                if (fis != null) {
                    ResponseBody body = fis.body();
                    if (body != null) {
                        InputStream bSource = body.source().inputStream();
                        if (bSource != null) {
                            // The type is read from the response's Content-Type header and is null
                            // if the server sent none.
                            String contentType = fis.header("Content-Type");
                            targetObj = new LoadResult(22, contentType, bSource);
                        }
                    }
                }
                return targetObj;
            }
        }
    }

}
