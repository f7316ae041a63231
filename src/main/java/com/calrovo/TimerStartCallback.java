/*
 * Starts the auto-dismiss timer once a notification has finished animating in, ticking every
 * second on the overlay.
 */
package com.calrovo;

import com.calrovo.ui.notification.BaseNotification;
import com.calrovo.utils.ActionToast;
import com.calrovo.utils.Toast2;

class TimerStartCallback implements BaseNotification.AnimationCallback {
    final NotificationOverlay overlay;
    final Toast2 notification;

    TimerStartCallback(NotificationOverlay overlay, Toast2 notification) {
        this.overlay = overlay;
        this.notification = notification;
    }
    @Override
    public void onComplete() {
        // An ActionToast's id is read as an absolute time in milliseconds, so an id 15000 ms from
        // now gives a 15-second timer. Other notifications use getTimeoutMs.
        long duration = notification instanceof ActionToast ?
                (((ActionToast)notification).getId() - System.currentTimeMillis())
                    :
                notification.getTimeoutMs();
        // A deadline already past becomes 0, so the timer finishes at once.
        if(duration < 0)
            duration = 0;
        overlay.dismissTimer = new AutoDismissTimer(this, duration, 1000);
        overlay.dismissTimer.start();
    }
}
