/*
 * Creates one plain View filled with the overlay_background color, routes taps on it to the
 * DismissCallback and adds it to the WindowManager as GONE. After that, show, hide and setColor
 * change that view in place. The short constructor covers the screen using fullScreenParams, and
 * the long one takes params from the caller. destroy takes the WindowManager as an argument
 * because the class keeps no reference to it.
 */
package com.calrovo;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import gg.rallychat.rally.gamer.voice.chat.R;

/**
 * A full-area overlay window behind the other overlay windows. Its window is added hidden at
 * construction, so windows added later stack above it; a tap on it calls the dismiss callback.
 */
public class BackgroundOverlay {
    /**
     * Set to null by destroy, after which show, hide and setColor do nothing.
     */
    private View view;

    public interface DismissCallback {
        void onDismiss();
    }

    /**
     * Covers the whole screen.
     */
    public BackgroundOverlay(Context context, WindowManager windowManager, DismissCallback callback) {
        this(context, windowManager, callback, fullScreenParams());
    }

    public BackgroundOverlay(Context context, WindowManager windowManager, final DismissCallback callback, WindowManager.LayoutParams params) {
        view = new View(context);
        view.setBackgroundColor(context.getResources().getColor(R.color.overlay_background));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDismiss();
            }
        });
        view.setVisibility(View.GONE);
        windowManager.addView(view, params);
    }

    /**
     * Static so the short constructor can build it inside its this(...) call, before the instance
     * exists. FLAG_LAYOUT_IN_SCREEN lets the window use the whole screen, including the status bar
     * area. FLAG_NOT_FOCUSABLE leaves key input to the app below, while touches still reach the
     * view.
     */
    private static WindowManager.LayoutParams fullScreenParams() {
        int type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT
        );
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    public void setColor(int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    public void show() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void destroy(WindowManager windowManager) {
        try {
            if (view != null) {
                windowManager.removeView(view);
                view = null;
            }
        } catch (Exception e) {
            // View is already removed.
        }
    }
}
