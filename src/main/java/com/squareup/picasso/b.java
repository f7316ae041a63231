package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

import okio.Okio;
import okio.Source;

class b extends RequestHandler {
    // Length of the "file:///android_asset/" prefix
    private static final int ASSET_PREFIX_LENGTH = 22;
    private final Context context;
    private AssetManager assetManager;
    private final Object lock = new Object();

    b(Context context) {
        this.context = context;
    }

    static String getFilePath(Request request) {
        return request.uri.toString().substring(ASSET_PREFIX_LENGTH);
    }

    @Override
    public boolean canHandleRequest(Request request) {
        Uri uri = request.uri;
        // Requires the file scheme and android_asset as the first path segment. An empty path is
        // rejected before get(0) is called.
        return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0));
    }

    @Override
    public RequestHandler.Result load(Request request, int flags) throws IOException {
        // The asset manager is fetched on the first load. The second check inside the lock stops
        // concurrent first loads from fetching it twice.
        if (this.assetManager == null) {
            synchronized(this.lock) {
                if (this.assetManager == null) {
                    this.assetManager = this.context.getAssets();
                }
            }
        }

        Source source = Okio.source(this.assetManager.open(getFilePath(request)));
        Picasso.LoadedFrom loadedFrom = Picasso.LoadedFrom.DISK;
        return new RequestHandler.Result(source, loadedFrom);
    }
}
