package loading;

import java.io.InputStream;

/**
 * What a UriLoader opened: its status code, its MIME type (null when unknown) and its content.
 */
public final class LoadResult {
    public final int code;
    public final String mimeType;
    public final InputStream stream;

    public LoadResult(int code, String mimeType, InputStream stream) {
        this.code = code;
        this.mimeType = mimeType;
        this.stream = stream;
    }
}
