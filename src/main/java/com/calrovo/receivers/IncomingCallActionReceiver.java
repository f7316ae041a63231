/*
 * Every broadcast first closes system dialogs, stops IncomingCallService and finishes a
 * VoiceActivity that is showing, so the ringing UI goes away whichever action came in.
 * handleAction then acts on the call itself. CANCEL rejects the telecom call, drops the call from
 * IncomingCallManager and reports the rejection by callId. ANSWER checks the microphone
 * permission, requests the party join and reports the answer. When the join is done, the callback
 * notifies the React side if the main activity is active, or starts the overlay service otherwise.
 */
package com.calrovo.receivers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.calrovo.MainActivity;
import com.calrovo.RallyOverlayModule;
import com.calrovo.RallyVoiceModule;
import com.calrovo.calls.IncomingCallManager;
import com.calrovo.services.IncomingCallService;
import com.calrovo.services.VoiceConnectionService;
import com.calrovo.voice.VoiceActivity;
import com.calrovo.voice.VoiceInviteManager;

/**
 * Handles the Join and Dismiss buttons of the incoming-call notification, and also the CANCEL that
 * is sent on timeout.
 */
public class IncomingCallActionReceiver extends BroadcastReceiver {
    /**
     * Actions other than CANCEL and ANSWER match no case and do nothing. A callId missing from
     * extras is passed on as null.
     */
    private void handleAction(Context context, String action, Bundle extras) {
        switch(action) {
            case "com.calrovo.incoming_call.CANCEL":
                VoiceConnectionService.rejectCall();
                IncomingCallManager.removeIncomingCall(extras.getString("callId"));
                IncomingCallManager.sendCallRejected(extras.getString("callId"));
                break;
            case "com.calrovo.incoming_call.ANSWER":
                // Without microphone permission the call can't be joined. onReceive has already
                // finished any showing screen, so it is reopened with SHOW_MIC_DENIED and the call's
                // extras.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
                    Intent showVoiceActivity = new Intent(context, VoiceActivity.class);
                    // NEW_TASK is needed to start an activity from a receiver context. CLEAR_TASK
                    // clears the activity's existing task, so the mic-denied screen opens alone.
                    showVoiceActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    showVoiceActivity.setAction("com.calrovo.incoming_call.SHOW_MIC_DENIED");
                    showVoiceActivity.putExtras(extras);
                    context.startActivity(showVoiceActivity);

                }else{
                    // Without a partyId there is no party to join, so only the telecom call is
                    // rejected. The call's entry stays in IncomingCallManager and nothing is sent
                    // by callId.
                    if(extras.getString("partyId") != null) {
                        VoiceInviteManager.startCallWithCallback(extras.getString("partyId"), "Join", new VoiceInviteManager.DoneCallback() {
                            @Override
                            public void onDone() {
                                if (MainActivity.isActive) {
                                    RallyVoiceModule.sendEvent("call-answered", null);
                                }else{
                                    RallyOverlayModule.startOverlayServiceNative(context);
                                }
                            }
                        });
                        // These run as soon as startCallWithCallback returns; they do not wait for
                        // onDone.
                        VoiceConnectionService.activateConnection();
                        IncomingCallManager.sendCallAnswered(extras.getString("callId"));
                        IncomingCallManager.removeIncomingCall(extras.getString("callId"));
                    }else{
                        VoiceConnectionService.rejectCall();
                    }
                }
                break;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null){
            return;
        }

        String action = intent.getAction();
        Bundle extras = intent.getExtras();

        // Collapses the notification shade so the user sees the screen that follows the button
        // press.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // Stopping the service also cancels the ringing notification and the timeout timer in its
        // onDestroy.
        context.stopService(new Intent(context, IncomingCallService.class));

        if (VoiceActivity.isActive && VoiceActivity.instance != null) {
            VoiceActivity.instance.finish();
        }

        // An action without extras gets only the cleanup above.
        if (action != null && extras != null){
            handleAction(context, action, extras);
        }
    }
}
