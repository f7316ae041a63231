package com.calrovo.services;

import android.content.Intent;

import com.facebook.react.bridge.UiThreadUtil;
import com.calrovo.receivers.IncomingCallActionReceiver;

import java.util.Timer;
import java.util.TimerTask;

class IncomingCallTimeoutTask extends TimerTask {
    final IncomingCallService service;
    final Intent intent;
    /** The timer this task was scheduled on, read when the task is made, not when it runs. */
    final Timer timer;

    IncomingCallTimeoutTask(IncomingCallService service, Intent intent) {
        this.service = service;
        this.intent = intent;
        this.timer = service.timeoutTimer;
    }

    @Override
    public void run() {
        this.timer.cancel();

        // This CANCEL carries the call's extras, so the receiver ends the call as a dismissal does.
        Intent cancelIntent = new Intent(this.service, IncomingCallActionReceiver.class);
        cancelIntent.setAction("com.calrovo.incoming_call.CANCEL");
        if (this.intent != null && this.intent.getExtras() != null) {
            cancelIntent.putExtras(this.intent.getExtras());
        }
        this.service.sendBroadcast(cancelIntent);

        // The missed call is posted on the UI thread.
        UiThreadUtil.runOnUiThread(new MissedCallRunnable(this));
    }
}
