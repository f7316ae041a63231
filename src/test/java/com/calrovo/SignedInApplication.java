package com.calrovo;

import android.content.Context;

/** The app as it starts for a user who signed in earlier: the JS side's stored session is there. */
public class SignedInApplication extends MainApplication {
    @Override
    public void onCreate() {
        getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putString("userId", "u1").putString("userName", "Ann").putString("bucket", "B").commit();
        super.onCreate();
    }
}
