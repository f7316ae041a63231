package com.calrovo;

import android.content.Context;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * The app as it starts for a user who signed in earlier: the JS side's stored session is there,
 * and the manifest's providers are created first, as Android does (Robolectric doesn't).
 */
public class SignedInApplication extends MainApplication {
    @Override
    public void onCreate() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putString("userId", "u1").putString("userName", "Ann").putString("bucket", "B").commit();
        super.onCreate();
    }
}
