// Stand-in for SoLoader, React Native's native library loader (no native code runs here).
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
