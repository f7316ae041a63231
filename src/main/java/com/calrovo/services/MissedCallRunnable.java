/*
 * Posted to the UI thread by the timeout task. It shows a missed-call notification from the
 * timed-out intent's extras and does nothing when that intent had none.
 */
package com.calrovo.services;

class MissedCallRunnable implements Runnable {
    final IncomingCallTimeoutTask timeoutTask;

    MissedCallRunnable(IncomingCallTimeoutTask timeoutTask) {
        this.timeoutTask = timeoutTask;
    }

    @Override
    public void run() {
        if (this.timeoutTask.intent != null && this.timeoutTask.intent.getExtras() != null) {
            IncomingCallService.postMissedCallNotification(this.timeoutTask.service, this.timeoutTask.intent.getExtras());
        }
    }
}
