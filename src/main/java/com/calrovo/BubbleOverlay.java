/*
 * Manages a floating bubble drawn over other apps through the WindowManager, together with a
 * centered close target, an optional full-screen tutorial layer and a measuring overlay that
 * reports the usable screen width. All state is static: attach must run first to store the
 * WindowManager, compute the drag bounds and add the views, after which show, hide, setPosition,
 * applyOrientation and the indicator setters act on those views, and detach removes them. Dragging
 * moves the bubble within the bounds from computeBounds, releasing it near the screen center hides
 * it and resets its coordinates, and a short press counts as a tap that refreshes the overlays.
 * Positions are kept separately for portrait and landscape and can be saved per game package.
 */
package com.calrovo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calrovo.services.OverlayLauncherService;
import com.calrovo.services.RallyOverlayService;
import com.calrovo.utils.Analytics;
import com.calrovo.utils.ScreenMeasure;
import com.calrovo.utils.SettingsStore;
import com.calrovo.utils.ViewBackgroundTinter;
import com.calrovo.voice.VoiceEngine;
import com.calrovo.voice.VoiceInviteManager;
import com.squareup.picasso.Picasso;

import gg.rallychat.rally.gamer.voice.chat.R;

import org.json.JSONObject;

/**
 * Holds one bubble per process in static fields, so every method assumes attach has already stored
 * windowManager and inflated the views.
 */
public class BubbleOverlay {
    private static WindowManager windowManager;
    private static View bubbleView;
    private static View closeView;
    private static BackgroundOverlay closeHelper;
    private static MeasureOverlay layoutTracker;
    private static View tutorialView;
    private static View audioIndicator;
    private static View closeButton;
    private static ImageView avatarImage;
    private static View mutedIcon;
    private static View callQualityIcon;
    private static View newMessageIndicator;
    private static float margin;  // added margin on all sides of the button
    /**
     * Window width and height of the bubble in pixels: 46dp plus margin, so the touch area extends
     * past the visible button on every side.
     */
    private static float bubbleSize;
    /**
     * Movement in pixels, 15dp, that a finger must exceed before a press becomes a drag.
     */
    private static float dragThreshold;
    /**
     * minX through maxY are the clamp limits for the bubble's top-left corner, recomputed by
     * computeBounds on layout and orientation changes.
     */
    private static int minX;
    private static int maxX;
    private static int minY;
    private static int maxY;
    /**
     * Screen center in pixels; the close target is placed here and the close zone is measured from
     * it.
     */
    private static int centerX;
    private static int centerY;
    /**
     * Measured width of the layoutTracker view; when it equals the real screen width,
     * computeBounds does not subtract the navigation bar in landscape.
     */
    private static int bubbleWidth;
    private static WindowManager.LayoutParams bubbleParams;
    private static WindowManager.LayoutParams tutorialParams;
    /**
     * True while a drag holds the bubble's center inside the close zone; ACTION_UP reads it to
     * decide between hiding and saving the position.
     */
    private static boolean inCloseZone;
    private static boolean dragging;
    private static int animDuration;
    private static int posX;
    /**
     * The default position is x = 0 with the top just below the status bar.
     */
    private static int posY = ScreenMeasure.getStatusBarHeight();
    /**
     * Static initializers run in order, so each orientation slot starts as a copy of the defaults
     * above: 0 and the status bar height.
     */
    private static int portraitX = posX, portraitY = posY, landscapeX = posX, landscapeY = posY;
    public static boolean hasNewMessage = false;  // whether the bubble displays hasNewMessage or not
    public static boolean visible = false;
    /**
     * Reveals the bubble and fades it in to full opacity when an avatar URL is stored, or to 0.7
     * otherwise, the same rule loadAvatar applies.
     */
    public static void show() {
        if (bubbleView != null) {
            bubbleView.setVisibility(View.VISIBLE);
            visible = true;
            float alpha = 0.7f;
            if (AvatarStore.getAvatarUrl() != null) {
                alpha = 1f;
            }
            // setListener(null) replaces the listener hide installs, so this fade-in does not end
            // by setting the bubble to GONE.
            bubbleView.animate()
                    .alpha(alpha)  // TODO: this should re-use logic from loadAvatar()
                    .setDuration(animDuration)
                    .setListener(null);
        }
    }

    /**
     * Makes the tutorial layer visible and, while the tutorial is still pending, moves the bubble
     * next to the top-left corner so it sits where the tutorial points.
     */
    public static void showTutorial() {
        if (tutorialView != null) {
            tutorialView.setVisibility(View.VISIBLE);

            // Ensure position doesn't overlap notification or navigation bar
            Configuration config = MainApplication.getAppContext().getResources().getConfiguration();
            boolean isLandscape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE);
            if (SettingsStore.isTutorialEnabled() && !SettingsStore.isExpandOverlayTutorialComplete()) {
                DisplayMetrics dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(dm);
                // At density 2.0 this gives x = 14 and y = 20, plus the status bar height in
                // portrait, for example 20 + 48 = 68.
                posX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, dm);
                if (isLandscape) {
                    posY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
                } else {
                    posY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm) + ScreenMeasure.getStatusBarHeight();
                }
                setPosition(posX, posY);
            }
        }
    }

    /**
     * Derives the drag limits from the real screen size and the current rotation. The bubble may
     * stick out by margin/2 on each side so the visible button itself can reach the edge; for
     * example, a 1080px width, margin 40 and bubbleSize 132 give minX = -20 and maxX = 1080 - 132
     * + 20 = 968. ROTATION_180 matches no branch, so the previous limits stay in force.
     */
    private static void computeBounds() {
        boolean isFlushTop = (bubbleWidth == ScreenMeasure.getRealWidth());
        int rotation = windowManager.getDefaultDisplay().getOrientation();
        // In portrait the top limit sits below the status bar and the bottom limit above the
        // navigation bar.
        if (rotation == Surface.ROTATION_0) {  // portrait 1
            minX = -(int)(margin/2);
            maxX = ScreenMeasure.getRealWidth() - (int)bubbleSize + (int)(margin/2) ;
            minY = ScreenMeasure.getStatusBarHeight() - (int)(margin/2);
            maxY = ScreenMeasure.getRealHeight() - ScreenMeasure.getNavigationBarHeight() - (int)bubbleSize + (int)(margin/2);
            centerX = ScreenMeasure.getRealWidth()/2;
            centerY = ScreenMeasure.getRealHeight()/2;
        } else if (rotation == Surface.ROTATION_90) {  // landscape
            minX = -(int)(margin/2);
            // In landscape the navigation bar is taken to sit on the right edge unless the
            // measured width shows the layout spans the full screen.
            if (isFlushTop) maxX = ScreenMeasure.getRealWidth() - (int)bubbleSize + (int)(margin/2) ;
            else maxX = ScreenMeasure.getRealWidth() - ScreenMeasure.getNavigationBarHeight() - (int)bubbleSize + (int)(margin/2);

            minY = -(int)(margin/2);
            maxY = ScreenMeasure.getRealHeight() - (int)bubbleSize + (int)(margin/2);
            centerX = ScreenMeasure.getRealWidth()/2;
            centerY = ScreenMeasure.getRealHeight()/2;
        } else if (rotation == Surface.ROTATION_270) {  // landscape 2
            minX = -(int)(margin/2);
            if (isFlushTop) maxX = ScreenMeasure.getRealWidth() - (int)bubbleSize + (int)(margin/2) ;
            else maxX = ScreenMeasure.getRealWidth() - ScreenMeasure.getNavigationBarHeight() - (int)bubbleSize + (int)(margin/2);

            minY = -(int)(margin/2);
            maxY = ScreenMeasure.getRealHeight() - (int)bubbleSize + (int)(margin/2);
            // In this rotation the center is also shifted left by the navigation bar height unless
            // the layout spans the full width.
            if (isFlushTop) centerX = ScreenMeasure.getRealWidth()/2;
            else centerX = ScreenMeasure.getRealWidth()/2 - ScreenMeasure.getNavigationBarHeight();
            centerY = ScreenMeasure.getRealHeight()/2;
        }
    }

    /**
     * Registers a quality listener under the key "overlay-bubble"; the call quality icon shows
     * only for status 4 or 5 and only while VoiceEngine reports a channel name.
     */
    public static void registerCallListener() {
        VoiceInviteManager.trackParticipant("overlay-bubble", 0, new VoiceInviteManager.QualityListener() {
            @Override
            public void onQualityChanged(int status) {
                setCallQualityVisible((status == 4 ||
                        status == 5) && VoiceEngine.getChannelName() != null);
            }
        });
    }

    /**
     * Builds the window params for the close target: wrap-content size, anchored top-left, with
     * its corner offset by half of 60dp from the screen center. At density 3, dps is 180 and x =
     * centerX - 90; the int cast applies to dps before the division.
     */
    private static WindowManager.LayoutParams createLayoutParams() {
        windowManager.getDefaultDisplay().getOrientation();

        int type;
        // API 26 and newer require TYPE_APPLICATION_OVERLAY for windows over other apps; older
        // releases use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        final float scale = dm.density;
        float dps = 60 * scale;

        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and FLAG_LAYOUT_NO_LIMITS
        // lets the window extend past the screen edges, which the negative minX and minY rely on.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT
        );
        params.x = centerX - (int) dps/2;
        params.y = centerY - (int) dps/2;
        // On API 28 and newer the window may draw into a short-edge cutout, so the coordinates
        // match the full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    /**
     * Hides the tutorial at once, then fades the bubble out; visible stays true until the fade
     * ends and the bubble is set to GONE.
     */
    public static void hide() {
        hideTutorial();
        if (bubbleView != null) {
            bubbleView.animate()
                    .alpha(0f)
                    .setDuration(animDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (bubbleView != null) {
                                bubbleView.setVisibility(View.GONE);
                                visible = false;
                            }
                        }
                    });
        }
    }

    public static void hideTutorial() {
        if (tutorialView != null) {
            tutorialView.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the current coordinates only when the foreground package counts as a game, keyed by
     * that package so restorePosition can read them back.
     */
    public static void persistPosition() {
        if (RallyOverlayModule.packageIsGame(MainApplication.getAppContext(), OverlayLauncherService.getCurrentPackage())) {
            SettingsStore.saveOverlayPosition(OverlayLauncherService.getCurrentPackage(), posX, posY);
        }
    }

    /**
     * Package-level entry point through which the layout listener in attach recomputes the bounds.
     */
    static void refreshBounds() {
        computeBounds();
    }

    /**
     * Uses alpha rather than visibility so the bubble's layout does not shift; status is unboxed,
     * so it must not be null.
     */
    public static void setCallQualityVisible(Boolean status) {
        if (callQualityIcon != null) {
            if (status) {
                callQualityIcon.setAlpha(1);
            } else {
                callQualityIcon.setAlpha(0);
            }
        }
    }

    /**
     * Shows or hides the audio indicator by alpha only; the parameter shadows the static visible
     * field.
     */
    public static void setAudioIndicatorVisible(boolean visible) {
        if (audioIndicator != null) {
            if (visible) {
                audioIndicator.setAlpha(1);
            } else {
                audioIndicator.setAlpha(0);
            }
        }
    }

    /**
     * Must run before any other method. It stores the WindowManager, restores the coordinates for
     * the current orientation, sets up the measuring and background helpers, adds the close
     * target, the optional tutorial and the bubble windows, wires touch handling, and finally sets
     * visibility from OverlayLauncherService.shouldShowOverlay.
     */
    public static void attach(final Context ctx, final WindowManager wm) {
        windowManager = wm;
        int type;
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Display.getOrientation returns the rotation constant, so 90 and 270 count as landscape.
        int rotation = windowManager.getDefaultDisplay().getOrientation();
        boolean isLandscape = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
        if (isLandscape) {
            posX = landscapeX;
            posY = landscapeY;
        } else {
            posX = portraitX;
            posY = portraitY;
        }

        final boolean finallyLandscape = isLandscape;
        // Each layout pass of the measuring view records its width, recomputes the bounds and
        // re-centers the close target; the exception is ignored for when the close view is not
        // currently attached.
        layoutTracker = new MeasureOverlay(ctx, windowManager, new View.OnLayoutChangeListener(){
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                bubbleWidth = v.getMeasuredWidth();
                refreshBounds();
                try {
                    windowManager.updateViewLayout(closeView, createLayoutParams());
                } catch (Exception ignore) {}
            }
        });

        computeBounds();

        // At density 2.0: margin is 40px, bubbleSize 92 + 40 = 132px and dragThreshold 30px.
        margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);
        bubbleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, dm) + margin;  // margin included here to make math easier
        dragThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm);

        // Inflated with a null parent because each view becomes the root of its own window.
        bubbleView = LayoutInflater.from(ctx).inflate(R.layout.overlay, null);
        closeView = LayoutInflater.from(ctx).inflate(R.layout.overlay_close, null);
        // The background helper is shown during a drag and hidden on release; its dismiss callback
        // does nothing.
        closeHelper = new BackgroundOverlay(ctx, windowManager, new BackgroundOverlay.DismissCallback() {
            @Override
            public void onDismiss() {}
        });

        animDuration = ctx.getResources().getInteger(android.R.integer.config_shortAnimTime);
        audioIndicator = bubbleView.findViewById(R.id.bubble_audio_indicator);
        closeButton = closeView.findViewById(R.id.close_bubble);
        View bgView = bubbleView.findViewById(R.id.bubble_border);
        ViewBackgroundTinter.setBackgroundColorFromResource(bgView, R.color.audioIndicatorWhite);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // The close target is added once and kept GONE; the touch listener shows it only while a
        // drag is in progress.
        windowManager.addView(closeView, createLayoutParams());
        closeView.setVisibility(View.GONE);

        // Show the expand overlay tutorial while it is enabled and not yet completed
        if (SettingsStore.isTutorialEnabled() && !SettingsStore.isExpandOverlayTutorialComplete()) {
            tutorialView = LayoutInflater.from(ctx).inflate(R.layout.overlay_tutorial, null);
            tutorialParams =new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT
            );
            tutorialParams.gravity = Gravity.TOP | Gravity.LEFT;
            // The cutout mode is set only when attach ran in landscape; applyOrientation sets it
            // later when the device turns to landscape.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && finallyLandscape) {
                tutorialParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }

            // Tapping the tutorial removes its window, marks it complete and refreshes the
            // overlays; each step catches its own exception so a failed removal still records
            // completion.
            tutorialView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (tutorialView != null) {
                            wm.removeView(tutorialView);
                        }
                    } catch (Exception ignore) {}

                    try {
                        SettingsStore.setExpandOverlayTutorialComplete(true);
                    } catch (Exception ignore) {}
                    RallyOverlayService.refreshOverlays();
                }
            });
            windowManager.addView(tutorialView, tutorialParams);

            // Hide tutorial if game isn't monitored
            if (OverlayLauncherService.isCurrentGameMonitored()) {
                tutorialView.setVisibility(View.VISIBLE);
                posX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, dm);
                if (isLandscape) {
                    posY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
                } else {
                    posY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm) + ScreenMeasure.getStatusBarHeight();
                }
            } else {
                tutorialView.setVisibility(View.GONE);
            }
        }

        // The bubble window is a fixed square of bubbleSize pixels, unlike the wrap-content close
        // target.
        bubbleParams =new WindowManager.LayoutParams(
                (int) bubbleSize,
                (int) bubbleSize,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT
        );
        bubbleParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Clamps the restored position, since it may come from another screen size or from before
        // the bounds were known.
        if (posX < minX) posX = minX;
        if (posY < minY) posY = minY;
        if (posX > maxX) posX = maxX;
        if (posY > maxY) posY = maxY;
        bubbleParams.x = posX;
        bubbleParams.y = posY;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            bubbleParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        windowManager.addView(bubbleView, bubbleParams);
        avatarImage = bubbleView.findViewById(R.id.overlay_iv);
        mutedIcon = bubbleView.findViewById(R.id.muted_icon);
        callQualityIcon = bubbleView.findViewById(R.id.call_quality_icon);
        newMessageIndicator = bubbleView.findViewById(R.id.new_message_indicator);
        // Indicators start from the current microphone state and the stored new-message flag; call
        // quality starts hidden until the listener reports.
        setMutedVisible(!VoiceEngine.isMicEnabled());
        setCallQualityVisible(false);
        setNewMessageVisible(hasNewMessage);
        registerCallListener();
        // The close button removes the close view from the window manager; the layout listener
        // then ignores its failed updates.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (closeView != null) {
                        wm.removeView(closeView);
                    }
                } catch (Exception ignore) {}
            }
        });

        // Per-gesture state: the window position and raw finger position at ACTION_DOWN, the last
        // computed move distance and the previous action, which together tell a tap from a drag on
        // release.
        bubbleView.setOnTouchListener(new View.OnTouchListener() {
            private int lastAction;
            private int startX;
            private int startY;
            private float touchX;
            private float touchY;
            private double distance;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Records the start point, clamped into bounds so the first move does not jump
                    // from an out-of-range position; returning true keeps the following events
                    // coming to this listener.
                    case MotionEvent.ACTION_DOWN:
                        startX = bubbleParams.x;
                        startY = bubbleParams.y;
                        if (startX < minX) startX = minX;
                        if (startY < minY) startY = minY;
                        if (startX > maxX) startX = maxX;
                        if (startY > maxY) startY = maxY;

                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        lastAction = event.getAction();
                        return true;

                    // On release the position is saved only when the bubble did not end in the
                    // close zone; the close target and background are hidden in both cases.
                    case MotionEvent.ACTION_UP:
                        if (!inCloseZone) {
                            persistPosition();
                        }
                        dragging = false;

                        closeView.setVisibility(View.GONE);
                        if (closeHelper != null) {
                            closeHelper.hide();
                        }

                        // Dropping on the close target suppresses the launcher during a voice
                        // channel; otherwise, for a game, it disables that game's overlay and logs
                        // the change. Then the bubble hides and every stored coordinate resets to
                        // 0, so the next appearance starts at the top-left, clamped to the bounds.
                        if (inCloseZone) {
                            if (VoiceEngine.getChannelName() != null) {
                                OverlayLauncherService.suppressed = true;
                            } else if (OverlayLauncherService.isCurrentAppGame()) {
                                SettingsStore.setGameOverlayEnabled(OverlayLauncherService.getCurrentPackage(), false);
                                Analytics.logGameStatusUpdated(OverlayLauncherService.getCurrentPackage(), "hid_bubble");
                            }

                            hide();
                            inCloseZone = false;
                            posX = 0;
                            posY = 0;
                            portraitX = 0;
                            portraitY = 0;
                            landscapeX = 0;
                            landscapeY = 0;
                            bubbleParams.x = 0;
                            bubbleParams.y = 0;
                        } else if (lastAction == MotionEvent.ACTION_DOWN || (lastAction == MotionEvent.ACTION_MOVE && distance < dragThreshold)) {  // treated as a tap
                            VoiceEngine.getChannelName();
                            RallyOverlayService.refreshOverlays();
                            // remove the tutorial here if the user clicks the overlay without removing the full screen one
                            if (SettingsStore.isTutorialEnabled() && !SettingsStore.isExpandOverlayTutorialComplete() && OverlayLauncherService.isCurrentGameMonitored()) {
                                SettingsStore.setExpandOverlayTutorialComplete(true);
                                try {
                                    if (tutorialView != null) {
                                        wm.removeView(tutorialView);
                                    }
                                } catch (Exception ignore) {}
                            }
                        }
                        lastAction = event.getAction();
                        return true;

                    // While the tutorial is pending on a monitored game, move events are consumed
                    // without moving the bubble.
                    case MotionEvent.ACTION_MOVE:
                        // dragging is disabled while the tutorial is shown
                        if (SettingsStore.isTutorialEnabled() && !SettingsStore.isExpandOverlayTutorialComplete() && OverlayLauncherService.isCurrentGameMonitored()) {
                            return true;
                        }

                        int deltaX;
                        int deltaY;
                        // Deltas use raw screen coordinates, so they stay correct while the window
                        // itself moves under the finger.
                        deltaX = (int) (event.getRawX() - touchX);
                        deltaY = (int) (event.getRawY() - touchY);
                        distance = Math.sqrt(Math.pow(deltaX,2) + Math.pow(deltaY,2));
                        // Once dragging has started it continues until release, even if the finger
                        // returns within the threshold.
                        if (distance > dragThreshold || dragging) {
                            // The first drag move reveals the background helper and the close
                            // target.
                            if (!dragging) {
                                dragging = true;
                                if (closeHelper != null) {
                                    closeHelper.show();
                                }
                                closeView.setVisibility(View.VISIBLE);
                            }
                            // The new position is the start position plus the finger delta,
                            // clamped into bounds.
                            bubbleParams.x = startX + deltaX;
                            bubbleParams.y = startY + deltaY;

                            if (bubbleParams.x < minX) bubbleParams.x = minX;
                            if (bubbleParams.y < minY) bubbleParams.y = minY;
                            if (bubbleParams.x > maxX) bubbleParams.x = maxX;
                            if (bubbleParams.y > maxY) bubbleParams.y = maxY;

                            // Distance from the bubble's center to the screen center; the close
                            // zone is a circle of radius 1.1 × bubbleSize, for example 145.2px
                            // when bubbleSize is 132.
                            double distanceCloseX = centerX - (bubbleParams.x + bubbleSize/2);
                            double distanceCloseY = centerY - (bubbleParams.y + bubbleSize/2);

                            if (Math.sqrt(Math.pow(distanceCloseX,2) + Math.pow(distanceCloseY,2)) < bubbleSize * 1.1) {
                                // The active background and the 40ms vibration fire only when the
                                // bubble enters the zone, not on every move inside it.
                                if (!inCloseZone) {
                                    inCloseZone = true;
                                    closeButton.setBackground(ctx.getDrawable(R.drawable.close_background_active));
                                    ((Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);

                                }
                            } else {
                                closeButton.setBackground(ctx.getDrawable(R.drawable.close_background));
                                inCloseZone = false;
                            }
                            // The position is stored in the slot for the current configuration
                            // orientation so applyOrientation can restore it after a rotation.
                            posX = bubbleParams.x;
                            posY = bubbleParams.y;
                            Configuration config = MainApplication.getAppContext().getResources().getConfiguration();
                            boolean isLandscape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE);
                            if (isLandscape) {
                                landscapeX = posX;
                                landscapeY = posY;
                            } else {
                                portraitX = posX;
                                portraitY = posY;
                            }

                            wm.updateViewLayout(bubbleView, bubbleParams);

                        }
                        lastAction = event.getAction();
                        return true;
                    // Other actions, such as ACTION_CANCEL, are not consumed and leave the drag
                    // state as it was.
                    default:
                        return false;
                }
            }
        });

        // The bubble's initial visibility comes from OverlayLauncherService.shouldShowOverlay and
        // sets the visible flag to match.
        if (OverlayLauncherService.shouldShowOverlay()) {
            bubbleView.setVisibility(View.VISIBLE);
            visible = true;
        } else {
            bubbleView.setVisibility(View.GONE);
            visible = false;
        }
    }

    public static void setMutedVisible(Boolean status) {
        if (mutedIcon != null) {
            if (status) {
                mutedIcon.setAlpha(1);
            } else {
                mutedIcon.setAlpha(0);
            }
        }
    }

    /**
     * Reacts to a rotation: recomputes the bounds, re-centers the close target, restores the saved
     * position for the new orientation, applies the tutorial corner position if it is pending on a
     * monitored game, then clamps and moves the bubble.
     */
    public static void applyOrientation(boolean isLandscape) {
        computeBounds();
        try {
            windowManager.updateViewLayout(closeView, createLayoutParams());
        } catch (Exception ignore) {}

        if (isLandscape) {
            posX = landscapeX;
            posY = landscapeY;
        } else {
            posX = portraitX;
            posY = portraitY;
        }

        if (SettingsStore.isTutorialEnabled() && !SettingsStore.isExpandOverlayTutorialComplete()) {
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            // Ensure position doesn't overlap notification or navigation bar
            if (OverlayLauncherService.isCurrentGameMonitored()) {
                posX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, dm);
                if (isLandscape) {
                    posY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
                } else {
                    posY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm) + ScreenMeasure.getStatusBarHeight();
                }
            }
            // Update display cutout mode
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isLandscape) {
                tutorialParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            // Re-lays the tutorial window with its params, including a cutout mode just set for
            // landscape.
            windowManager.updateViewLayout(tutorialView, tutorialParams);
        }

        // Clamping changes only posX and posY; the saved portrait and landscape slots keep their
        // unclamped values.
        if (posX < minX) posX = minX;
        if (posY < minY) posY = minY;
        if (posX > maxX) posX = maxX;
        if (posY > maxY) posY = maxY;
        bubbleParams.x = posX;
        bubbleParams.y = posY;

        windowManager.updateViewLayout(bubbleView, bubbleParams);
    }

    /**
     * Loads the avatar through Picasso when the URL differs from the view's tag; the tag check
     * compares references, so the load is skipped only when the same String instance was applied
     * last. A null URL shows the default collapsed image at 0.7 alpha, and the URL is stored in
     * AvatarStore for show to read.
     */
    public static void loadAvatar(String avatarURL) {
        if (avatarImage != null && avatarImage.getTag() != avatarURL) {
            if (avatarURL != null) {
                Picasso.get()
                        .load(avatarURL)
                        .transform(new CircleTransform())
                        .fit()
                        .into(avatarImage);
                bubbleView.setAlpha(1f);
            } else {
                avatarImage.setImageResource(R.drawable.overlay_bubble_collapsed);
                bubbleView.setAlpha(0.7f);
            }
            avatarImage.setTag(avatarURL);
            AvatarStore.setAvatarUrl(avatarURL);
        }
    }

    /**
     * Stores the flag even when the indicator view does not exist yet, so attach applies it when
     * it creates the bubble; status must not be null.
     */
    public static void setNewMessageVisible(Boolean status) {
        if (newMessageIndicator != null) {
            if (status) {
                newMessageIndicator.setAlpha(1);
            } else {
                newMessageIndicator.setAlpha(0);
            }
        }
        hasNewMessage = status;
    }

    /**
     * Tears down the helpers and removes the bubble, close target and tutorial windows;
     * closeHelper and layoutTracker must already be set by attach. Each removal has its own try so
     * a view that is not attached does not stop the rest.
     */
    public static void detach(WindowManager wm) {
        closeHelper.destroy(wm);
        layoutTracker.removeOverlay(wm);

        try {
            if (bubbleView != null) {
                wm.removeView(bubbleView);
            }
        } catch (Exception ignore) {}

        try {
            if (closeView != null) {
                wm.removeView(closeView);
            }
        } catch (Exception ignore) {}

        try {
            if (tutorialView != null) {
                wm.removeView(tutorialView);
            }
        } catch (Exception ignore) {}
        visible = false;
    }

    // Load the saved coordinates and set the position
    public static void restorePosition(String packageName) {
        // The saved object must hold integer keys x and y; a missing object leaves the position as
        // is, and a missing key is swallowed by the catch.
        JSONObject data = SettingsStore.loadOverlayPosition(packageName);
        if (data != null) {
            try {
                setPosition(data.getInt("x"), data.getInt("y"));
            } catch (Exception ignore) {}
        }
    }

    /**
     * Stores the coordinates in the slot for the current configuration orientation, then, if the
     * bubble exists, rebuilds its params and moves it. For example, with minX = -20,
     * setPosition(-100, y) leaves portraitX at -100 in portrait but places the bubble at x = -20.
     */
    public static void setPosition(int x, int y) {
        boolean isLandscape = (MainApplication.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (isLandscape) {
            landscapeX = x;
            landscapeY = y;
        } else {
            portraitX = x;
            portraitY = y;
        }
        posX = x;
        posY = y;

        if (bubbleView != null) {
            int type;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }

            // The params are rebuilt in full instead of edited, with the same size, type, flags
            // and gravity as in attach.
            bubbleParams = new WindowManager.LayoutParams(
                    (int) bubbleSize,
                    (int) bubbleSize,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT
            );
            bubbleParams.gravity = Gravity.TOP | Gravity.LEFT;
            if (posX < minX) posX = minX;
            if (posY < minY) posY = minY;
            if (posX > maxX) posX = maxX;
            if (posY > maxY) posY = maxY;
            bubbleParams.x = posX;
            bubbleParams.y = posY;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                bubbleParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            try {
                windowManager.updateViewLayout(bubbleView, bubbleParams);
            } catch (Exception ignore) {}
        }
    }
}
