package com.calrovo;

/**
 * The avatar URL the bubble shows, or null while it shows the default image.
 */
public class AvatarStore {
    private static String avatarUrl;

    public static String getAvatarUrl() {
        return avatarUrl;
    }

    static void setAvatarUrl(String url) {
        avatarUrl = url;
    }
}
