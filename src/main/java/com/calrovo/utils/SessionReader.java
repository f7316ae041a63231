package com.calrovo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrovo.MainApplication;

/**
 * Reads the signed-in session that the JS side keeps in the SharedPreferences file "session"
 * (string keys userId, bucket and userName). Each getter returns null when nothing is stored.
 */
public class SessionReader {
    private static SharedPreferences getSession() {
        return MainApplication.getAppContext().getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static String getUserId() {
        return getSession().getString("userId", null);
    }

    public static String getBucket() {
        return getSession().getString("bucket", null);
    }

    public static String getUserName() {
        return getSession().getString("userName", null);
    }
}
