/*
 * Places a full-width, zero-height view in its own window on top of other apps and passes that
 * view's layout changes to a listener supplied by the caller. If adding the window throws
 * BadTokenException, it calls RallyOverlayModule to stop the overlay service and set presence to
 * false. removeOverlay detaches the view and clears the reference.
 */
package com.calrovo;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import gg.rallychat.rally.gamer.voice.chat.R;

public class MeasureOverlay {
    private View view;
    MeasureOverlay(Context context, WindowManager windowManager, View.OnLayoutChangeListener onLayoutChangeListener) {
        try {
            view = LayoutInflater.from(context).inflate(R.layout.measure_width, null);
            // set the layout parameters of the overlay
            int layoutFlag;
            // From Android O onward, TYPE_APPLICATION_OVERLAY is the window type for drawing over
            // other apps; older releases use TYPE_SYSTEM_ALERT.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutFlag = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            // The window matches the parent's width and has zero height, positioned at x = 0, y =
            // 0; FLAG_NOT_FOCUSABLE keeps it from taking key focus.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    0,
                    0,
                    0,
                    layoutFlag,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Lets the window extend into the display cutout area along the short edges.
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            windowManager.addView(view, layoutParams);
            // The listener is attached only after the view has been added to the window manager.
            view.addOnLayoutChangeListener(onLayoutChangeListener);
        } catch(WindowManager.BadTokenException e) {
            RallyOverlayModule.stopOverlayServiceNative();
            RallyOverlayModule.setPresence(false, null);
        }
    }

    public void removeOverlay(WindowManager windowManager) {
        try {
            // Setting view to null after removal turns later calls into no-ops.
            if (view != null) {
                windowManager.removeView(view);
                view = null;
            }
        } catch(Exception e) {
            // failures while removing the view are ignored
        }
    }
}
