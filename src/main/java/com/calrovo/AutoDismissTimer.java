/*
 * Counts down how long a notification may stay on screen and ignores ticks. When time runs out, it
 * hides the overlay's current notification, advances the queue, and reports an ActionToast as a
 * missed call.
 */
package com.calrovo;

import android.os.CountDownTimer;

import com.calrovo.services.IncomingCallService;
import com.calrovo.utils.ActionToast;

class AutoDismissTimer extends CountDownTimer {
    final TimerStartCallback callback;

    AutoDismissTimer(TimerStartCallback callback, long duration, long tick) {
        super(duration, tick);
        this.callback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        callback.overlay.dismissTimer = null;
        callback.overlay.hideCurrent(true, true, null);
        if (callback.notification instanceof ActionToast) {
            IncomingCallService.showMissedCall(callback.overlay.context, (ActionToast) callback.notification);
        }
    }
}
