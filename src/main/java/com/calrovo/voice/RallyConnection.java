package com.calrovo.voice;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telecom.Connection;
import android.telecom.DisconnectCause;

import com.calrovo.receivers.IncomingCallActionReceiver;
import com.calrovo.services.IncomingCallService;

/**
 * Self-managed Telecom connection of one pushed call. Telecom decides when it rings; the ringing
 * itself, answering and rejecting go through the app's own incoming-call service and actions.
 */
public class RallyConnection extends Connection
{
    private final Context context;
    /**
     * The pushed call's data (callId, partyId, userId, partyMembersNames, avatar); null for
     * outgoing connections.
     */
    private final Bundle extras;

    public RallyConnection(Context context, Bundle extras)
    {
        this.context = context;
        this.extras = extras;
    }

    @Override
    public void onShowIncomingCallUi()
    {
        Intent serviceIntent = new Intent(context, IncomingCallService.class);
        serviceIntent.putExtras(extras);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    @Override
    public void onAnswer()
    {
        sendAction("com.calrovo.incoming_call.ANSWER");
    }

    @Override
    public void onReject()
    {
        sendAction("com.calrovo.incoming_call.CANCEL");
    }

    @Override
    public void onDisconnect()
    {
        setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
        destroy();
    }

    @Override
    public void onAbort()
    {
        onDisconnect();
    }

    /**
     * The same broadcast as the Join and Dismiss buttons of the incoming-call notification.
     */
    private void sendAction(String action)
    {
        Intent actionIntent = new Intent(context, IncomingCallActionReceiver.class);
        actionIntent.putExtras(extras);
        actionIntent.setAction(action);
        context.sendBroadcast(actionIntent);
    }
}
