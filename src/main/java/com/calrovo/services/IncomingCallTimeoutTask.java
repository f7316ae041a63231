package com.calrovo.services;

import android.content.Intent;

import com.facebook.react.bridge.UiThreadUtil;
import com.calrovo.receivers.IncomingCallActionReceiver;

import java.util.TimerTask;

class IncomingCallTimeoutTask extends TimerTask {
    final IncomingCallService service;
    final Intent intent;

    IncomingCallTimeoutTask(IncomingCallService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void run() {
        this.service.timeoutTimer.cancel();

        // This CANCEL carries no extras, so the receiver only tears down the ringing screen and
        // service.
        Intent cancelIntent = new Intent(this.service, IncomingCallActionReceiver.class);
        cancelIntent.setAction("com.calrovo.incoming_call.CANCEL");
        this.service.sendBroadcast(cancelIntent);

        // The missed call is posted on the UI thread.
        UiThreadUtil.runOnUiThread(new MissedCallRunnable(this));
    }
}
