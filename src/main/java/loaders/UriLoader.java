package loaders;

import android.net.Uri;

import loading.LoadResult;

/**
 * Opens what a URI (or the address beside it) points at; null when nothing opens.
 */
public abstract class UriLoader {
    public abstract LoadResult open2(Uri fileUri, String filePath);
}
