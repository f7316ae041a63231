// Stand-in for com.apollographql.apollo.api.internal.Utils (Apollo Android 2.x).
package com.apollographql.apollo.api.internal;

public final class Utils {
    private Utils() {
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
