/*
 * Inflates the overlay_actions layout into one overlay window, adds it to the given WindowManager
 * and keeps it GONE; showButtons, hideButtons, rebuildButtons and destroy all act on that one
 * view. The open-app button first calls RallyOverlayService.onHomePressed, then starts
 * MainActivity with FLAG_ACTIVITY_NEW_TASK, which Android requires when the starting context is
 * not an activity.
 */
package com.calrovo;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.calrovo.services.RallyOverlayService;

import gg.rallychat.rally.gamer.voice.chat.R;

/**
 * The actions panel shown beside the expanded overlay on large screens: a button that collapses the
 * overlay and opens the app. The window is added hidden at construction.
 */
public class ActionButtonsOverlay {
    /**
     * Kept for the later updateViewLayout and removeView calls, which must target the manager that
     * added the view.
     */
    private WindowManager windowManager;
    private View rootView;

    public ActionButtonsOverlay(final Context context, WindowManager windowManager) {
        this.windowManager = windowManager;

        rootView = LayoutInflater.from(context).inflate(R.layout.overlay_actions, null);

        rootView.findViewById(R.id.open_app_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RallyOverlayService.onHomePressed();
                Intent mainIntent = new Intent(context.getApplicationContext(), MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainIntent);
            }
        });

        // The view is attached first and then hidden, so later calls only switch its visibility
        // and never add the window again.
        windowManager.addView(rootView, buildLayoutParams());
        rootView.setVisibility(View.GONE);
    }

    /**
     * A WRAP_CONTENT window pinned to the top right corner. From API 26 (O) overlays must use
     * TYPE_APPLICATION_OVERLAY, and older versions use TYPE_SYSTEM_ALERT. FLAG_NOT_FOCUSABLE
     * leaves key input with the app underneath.
     */
    private WindowManager.LayoutParams buildLayoutParams() {
        int type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        return params;
    }

    public void showButtons() {
        // rootView is null after destroy, so this and the other view methods then do nothing.
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    public void hideButtons() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Lays the panel out again after a rotation.
     */
    public void rebuildButtons() {
        if (rootView != null) {
            // Reapplies params identical to those used at construction, which makes the window
            // manager place the panel again within the rotated screen.
            windowManager.updateViewLayout(rootView, buildLayoutParams());
        }
    }

    public void destroy() {
        try {
            if (rootView != null) {
                windowManager.removeView(rootView);
                rootView = null;
            }
        } catch (Exception e) {
            // View is already removed.
        }
    }
}
