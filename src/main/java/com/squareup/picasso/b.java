package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

import okio.Okio;
import okio.Source;

class b extends RequestHandler {
    // Length of the "file:///android_asset/" prefix
    private static final int d = 22;
    private final Context a;
    private AssetManager c;
    private final Object b = new Object();

    b(Context context) {
        this.a = context;
    }

    static String c(Request request) {
        return request.uri.toString().substring(d);
    }

    @Override
    public boolean canHandleRequest(Request request) {
        Uri uri = request.uri;
        // The empty check guards get(0) against a bare "file:" URI with no path.
        return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0));
    }

    @Override
    public RequestHandler.Result load(Request request, int flags) throws IOException {
        // The AssetManager is fetched lazily; the lock is taken only until the first fetch
        // succeeds.
        if (this.c == null) {
            synchronized(this.b) {
                if (this.c == null) {
                    this.c = this.a.getAssets();
                }
            }
        }

        // The opened asset stream is handed to the result source along with its closing.
        Source source = Okio.source(this.c.open(c(request)));
        Picasso.LoadedFrom loadedFrom = Picasso.LoadedFrom.DISK;
        return new RequestHandler.Result(source, loadedFrom);
    }
}
