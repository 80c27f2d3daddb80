package app.loader.uri;

import android.content.res.AssetManager;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.appcompat.widget.x_2;

import calls.HttpCall;

import http.HttpClient;
import http.HttpResponse;
import http.RequestBuilder;
import http.ResponseBody;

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

import streams.SourceInputStream;

import util.KotlinUtils;

/**
 * kind selects the branch of open2: 0 reads an asset or a local file, and any other value fetches
 * filePath over HTTP. source is cast to the type that branch needs.
 */
public final class AssetUriLoader extends UriLoader {

    public final int kind;
    public final Object source;

    public AssetUriLoader(int kind, HttpClient client) {
        this.kind = kind;
        this.source = client;
    }

    /**
     * Returns null when nothing opens: no path segments, a missing asset or file, a failed request
     * or an empty body. These errors are printed, not thrown.
     */
    @Override
    public final LoadResult open2(Uri fileUri, String filePath) {
        LoadResult targetObj = null;
        switch (kind) {
            case 0: {
                List<String> segments = fileUri.getPathSegments();
                if (segments != null && segments.size() != 0) {
                    // For /android_asset/img/a.png the segments after the first are joined with
                    // '/' into "img/a.png", with no leading slash.
                    boolean isAsset = "android_asset".equals(segments.get(0));
                    String secn = fileUri.getLastPathSegment();
                    InputStream stream = null;

                    if (isAsset) {
                        if ((AssetManager) source != null) {
                            StringBuilder builder = new StringBuilder();

                            int secnSize = segments.size();

                            for (int i = 1; i < secnSize; ++i) {
                                if (i != 1) {
                                    builder.append('/');
                                }
                                builder.append(segments.get(i));
                            }
                            try {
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
                        // The type comes from the last segment's extension, not from the content.
                        String mimeType =
                                MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(secn));
                        targetObj = new LoadResult(22, mimeType, stream);
                    }
                }
                return targetObj;
            }

            default: {
                RequestBuilder requestBuilder = new RequestBuilder();
                requestBuilder.url(filePath);
                if (requestBuilder.tags.isEmpty()) {
                    requestBuilder.tags = new LinkedHashMap<>();
                }
                Map tags = requestBuilder.tags;
                // The request URL string is stored as the tag under the key Object.class.
                Object tag = Object.class.cast(filePath);
                KotlinUtils.checkNotNull(tag);
                tags.put(Object.class, tag);
                x_2 request = requestBuilder.build();

                HttpResponse fis;
                try {
                    HttpClient client = (HttpClient) source;
                    fis = new HttpCall(client, request, false).execute();
                } catch (IOException err) {
                    err.printStackTrace();
                    fis = null;
                }

                if (fis != null) {
                    ResponseBody body = fis.body;
                    if (body != null) {
                        SourceInputStream bSource = body.source().inputStream();
                        if (bSource != null) {
                            // Here the response's Content-Type header, not the URL, gives the
                            // type.
                            String contentType = HttpResponse.header(fis, "Content-Type");
                            targetObj = new LoadResult(22, contentType, bSource);
                        }
                    }
                }
                return targetObj;
            }
        }
    }

}
