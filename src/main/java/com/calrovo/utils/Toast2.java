/*
 * Holds one banner's content and behaviour in final fields, filled once from a ToastBuilder:
 * callers set values on the builder and call build(), and readers get values back only through the
 * getters.
 */
package com.calrovo.utils;

/**
 * A banner shown over a game by NotificationOverlay: a title, a message, an image URL (the
 * subtitle), a style, how long it stays and what a tap does.
 */
public class Toast2 {
    /**
     * Picks the banner's layout; a builder that is never given a style uses DEFAULT.
     */
    public enum ToastStyle {
        DEFAULT,
        CALL,
        MINI
    }

    public interface ClickListener {
        void onClick();
    }

    private final String title;
    private final String message;
    private final String subtitle;
    private final ToastStyle style;
    private final int timeoutMs;
    private final ClickListener clickListener;

    /**
     * Copies the builder's current values, so setter calls made on the builder afterwards change
     * only toasts built later.
     */
    protected Toast2(ToastBuilder builder) {
        title = builder.title;
        message = builder.message;
        subtitle = builder.subtitle;
        style = builder.style;
        timeoutMs = builder.timeoutMs;
        clickListener = builder.clickListener;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ToastStyle getStyle() {
        return style;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public ClickListener getClickListener() {
        return clickListener;
    }

    public static class ToastBuilder {
        private String title;
        private String message;
        private String subtitle;
        private ToastStyle style = ToastStyle.DEFAULT;
        /**
         * In milliseconds: 5000 keeps a banner for five seconds unless setTimeoutMs replaces it,
         * and any int is taken as is.
         */
        private int timeoutMs = 5000;
        private ClickListener clickListener;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setStyle(ToastStyle style) {
            this.style = style;
        }

        public void setTimeoutMs(int timeoutMs) {
            this.timeoutMs = timeoutMs;
        }

        public void setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * Each call returns a new Toast2, so one builder can produce several banners.
         */
        public Toast2 build() {
            return new Toast2(this);
        }
    }
}
