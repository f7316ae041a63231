/*
 * Shows queued notifications one at a time in a full-width, non-focusable window over other apps.
 * Index 0 of the shared queue is the item on screen. showNext binds it to one of three views and
 * animates it in. TimerStartCallback then starts an AutoDismissTimer, and hideCurrent animates the
 * item out, optionally drops it from the queue and shows the next. Calls jump ahead of other
 * items, and each click, timeout or call removal moves the queue forward through hideCurrent.
 */
package com.calrovo;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.calrovo.services.IncomingCallService;
import com.calrovo.services.OverlayLauncherService;
import com.calrovo.ui.notification.BaseNotification;
import com.calrovo.ui.notification.CallNotification;
import com.calrovo.ui.notification.DefaultNotification;
import com.calrovo.ui.notification.MiniNotification;
import com.calrovo.utils.ActionToast;
import com.calrovo.utils.Analytics;
import com.calrovo.utils.SettingsStore;
import com.calrovo.utils.Toast2;
import com.calrovo.voice.VoiceEngine;

import gg.rallychat.rally.gamer.voice.chat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationOverlay {
    Context context;

    private RelativeLayout contentView;
    private RelativeLayout overlayView;
    /**
     * The head is the notification being shown while isShowing is true. Iterating over this list
     * needs a block synchronized on it.
     */
    private List<Toast2> pendingNotifications = Collections.synchronizedList(new ArrayList<Toast2>());
    private DefaultNotification defaultNotification;
    private CallNotification callNotification;
    private MiniNotification miniNotification;
    /**
     * The view that showNext and hideCurrent animate; bindNotification reassigns it.
     */
    private BaseNotification currentNotification;
    /**
     * True from showNext until hideCurrent starts; it makes repeated hides and clicks during
     * animate-out no-ops.
     */
    private boolean isShowing = false;
    /**
     * Set by TimerStartCallback once the view has animated in, cleared by AutoDismissTimer when it
     * finishes, and cancelled whenever a notification is shown or hidden.
     */
    CountDownTimer dismissTimer;

    public NotificationOverlay(Context context, WindowManager windowManager) {
        this.context = context;
        overlayView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.overlay_notification, null);

        // give focus to the actual notification instead of the main layout.
        overlayView.setClickable(false);
        overlayView.setFocusable(false);

        contentView = overlayView.findViewById(R.id.root_view);

        defaultNotification = contentView.findViewById(R.id.default_notification);
        callNotification = contentView.findViewById(R.id.call_notification);
        miniNotification = contentView.findViewById(R.id.mini_notification);

        currentNotification = defaultNotification;

        // From API 26 on, overlay windows must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_SYSTEM_ALERT.
        int LAYOUT_FLAG;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // FLAG_NOT_FOCUSABLE keeps key input going to the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // Half the display width, for example 540 on a 1080-pixel-wide screen.
        params.x = displayMetrics.widthPixels/2;
        params.y = 0;
        windowManager.addView(overlayView, params);
    }

    private void queueNotification(final Toast2 notification)
    {
        // new call - when nothing is showing, put it right behind the head of the queue;
        // otherwise hide the active notification and show the new call first.
        if(!isShowing)
        {
            if(pendingNotifications.size() > 0) {
                pendingNotifications.add(1, notification);
            } else {
                addNotification(notification);
            }
        } else {
            // The head is the visible item here. A visible call is hidden but kept, so it ends up
            // at index 1 behind the new call.
            if(pendingNotifications.get(0) instanceof ActionToast)
            {
                hideCurrent(false, false, new HideCallback() {
                    @Override
                    public void onHidden() {
                        pendingNotifications.add(0, notification);
                        showNext();
                    }
                });
            } else {                //active notification is not a call
                // Here the visible item is removed, and the new call is inserted at the front and
                // shown from the callback.
                hideCurrent(false, true, new HideCallback() {
                    @Override
                    public void onHidden() {
                        pendingNotifications.add(0, notification);
                        showNext();
                    }
                });
            }
        }
    }

    /**
     * Display starts only when the list goes from empty to one item. Later items wait until a hide
     * with showNextAfter advances the queue.
     */
    private void addNotification(Toast2 notification)
    {
        Log.i("Pinch", "added notification "+ notification.getTitle() + " queue : " + (pendingNotifications.size()+1));
        pendingNotifications.add(notification);
        if(pendingNotifications.size() == 1)  //first notification
        {
            showNext();
        }
    }

    /**
     * Shows only the view matching the style and makes it current. Each call replaces the root
     * click listener, so clicks act on this notification.
     */
    private void bindNotification(final Toast2 notification)
    {
        switch(notification.getStyle())
        {
            case CALL:
                callNotification.bind(notification);
                callNotification.setVisibility(View.VISIBLE);
                miniNotification.setVisibility(View.GONE);
                defaultNotification.setVisibility(View.GONE);
                currentNotification = callNotification;
                break;
            case MINI:
                miniNotification.bind(notification);
                callNotification.setVisibility(View.GONE);
                miniNotification.setVisibility(View.VISIBLE);
                defaultNotification.setVisibility(View.GONE);
                currentNotification = miniNotification;
                break;
            default:
                defaultNotification.bind(notification);
                callNotification.setVisibility(View.GONE);
                miniNotification.setVisibility(View.GONE);
                defaultNotification.setVisibility(View.VISIBLE);
                currentNotification = defaultNotification;
                break;
        }

        // when clicked, close the notification and send the click event.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that land while the view is animating out are ignored.
                if(!isShowing) return;
                // Removes the clicked item and shows the next queued one.
                hideCurrent(true, true, null);

                if(notification.getClickListener() != null)
                    notification.getClickListener().onClick();
                // When the foreground app is a game, its overlay setting is turned back on and the
                // reset is logged.
                if(OverlayLauncherService.isCurrentAppGame()){
                    SettingsStore.setGameOverlayEnabled(OverlayLauncherService.getCurrentPackage(), true);
                    Analytics.logGameStatusUpdated(OverlayLauncherService.getCurrentPackage(), "reset");
                }
                OverlayLauncherService.suppressed = false;
            }
        };

        contentView.setOnClickListener(clickListener);
    }

    public void removeOverlay(WindowManager windowManager){
        windowManager.removeView(overlayView);
    }

    /**
     * Nothing is queued unless OverlayLauncherService reports a game in the foreground. A second
     * call while one is already queued goes straight to the missed-call path instead of the queue.
     */
    public void postNotification(final Toast2 notification) {
        if(OverlayLauncherService.isCurrentAppGame()) {
            switch (notification.getStyle()) {
                case CALL:
                    boolean hasCallAlready = false;
                    // The lock is needed because iterating a synchronizedList is not atomic.
                    synchronized (pendingNotifications) {
                        for(Toast2 queued : pendingNotifications) {
                            if(queued instanceof ActionToast) {
                                hasCallAlready = true;
                                break;
                            }
                        }
                    }
                    if(hasCallAlready) {
                        IncomingCallService.showMissedCall(context, (ActionToast) notification);
                    } else {
                        queueNotification(notification);
                    }
                    break;
                default:
                    addNotification(notification);
                    break;
            }
        }
    }

    /**
     * The queue must not be empty, because get(0) would throw; every caller adds an item or checks
     * the size first.
     */
    private void showNext() {
        // Cancelling here stops a leftover timer from dismissing the item about to be shown.
        if(dismissTimer != null) {
            dismissTimer.cancel();
            dismissTimer = null;
        }
        final Toast2 notification = pendingNotifications.get(0);

        //stale call, remove and play next.
        if(notification instanceof ActionToast &&
                (CallInviteManager.getCurrentUserId() != null || VoiceEngine.getChannelName() != null)) {
            pendingNotifications.remove(0);
            if(pendingNotifications.size() > 0) {
                showNext();
            }
            return;
        }

        bindNotification(notification) ;
        contentView.setVisibility(View.VISIBLE);
        // The dismiss timer starts only after the animate-in completes.
        currentNotification.animateIn(new TimerStartCallback(this, notification));
        isShowing = true;
    }

    /**
     * showNextAfter advances the queue, and removeCurrent drops index 0. The callback runs last,
     * after any next item has started showing.
     */
    final void hideCurrent(final boolean showNextAfter, final boolean removeCurrent, final HideCallback callback) {
        if(!isShowing)
            return;

        // Cleared before the animation, so a second call made meanwhile returns early.
        isShowing = false;
        if(dismissTimer != null) {
            dismissTimer.cancel();
            dismissTimer = null;
        }

        currentNotification.animateOut(new BaseNotification.AnimationCallback() {
            @Override
            public void onComplete() {
                if(removeCurrent) {
                    if (pendingNotifications.size() > 0) {
                        pendingNotifications.remove(0);
                    }
                }
                contentView.setVisibility(View.GONE);
                if(showNextAfter && pendingNotifications.size() > 0)
                    showNext();

                if(callback != null)
                    callback.onHidden();
            }
        });
    }

    /**
     * Matches a queued call whose primary text equals id. A visible match is removed at once, then
     * hidden with removeCurrent false, so the item now at index 0 is not also removed; the queue
     * advances in the callback.
     */
    public void removeCallById(final String id){
        int index = -1;
        synchronized (pendingNotifications) {
            for(int i = 0; i < pendingNotifications.size(); i++) {
                Toast2 notif = pendingNotifications.get(i);
                if(notif instanceof ActionToast && ((ActionToast)notif).getPrimaryText().equals(id)) {
                    index = i;
                    break;
                }
            }
        }
        if(index >= 0) {
            if(isShowing && index == 0) {
                pendingNotifications.remove(0);
                hideCurrent(false, false, new HideCallback() {
                    public void onHidden() {
                        if (pendingNotifications.size() > 0) {
                            showNext();
                        }
                    }
                });
            } else {
                pendingNotifications.remove(index);
            }
        }
    }

    /**
     * The queue is cleared right away, before the animate-out completes, so onComplete finds
     * nothing to show.
     */
    public void clearAll() {
        hideCurrent(false, false, null);
        pendingNotifications.clear();
    }

    /**
     * Called after the animate-out and the queue updates in hideCurrent.
     */
    interface HideCallback {
        void onHidden();
    }
}
