package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

class b extends y {
    // Length of the "file:///android_asset/" prefix
    private static final int d = 22;
    private final Context a;
    private AssetManager c;
    private final Object b = new Object();

    b(Context context) {
        this.a = context;
    }

    static String c(w request) {
        return request.d.toString().substring(d);
    }

    @Override
    public boolean a(w request) {
        Uri uri = request.d;
        // The empty check guards get(0) against a bare "file:" URI with no path.
        return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0));
    }

    @Override
    public y.a a(w request, int flags) throws IOException {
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
        k.c0 source = k.p.a(this.c.open(c(request)));
        t.e_2 loadedFrom = t.e_2.DISK;
        return new y.a(source, loadedFrom);
    }
}
