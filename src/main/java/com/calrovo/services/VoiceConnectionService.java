/*
 * Bridges Android's telecom framework and the app's calls. The framework calls the onCreate
 * methods. The incoming path builds a RallyConnection from the request extras, marks it ringing
 * and self-managed, and stores it in one static field. Static methods let other code activate,
 * reject or disconnect that stored connection without a reference to the service. A failed
 * incoming request becomes a missed-call notification. Only one connection is tracked, and each
 * new incoming request replaces it.
 */
package com.calrovo.services;

import android.os.Bundle;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.calrovo.voice.RallyConnection;

/**
 * A connection service for outgoing and incoming VoIP calls.
 */
public class VoiceConnectionService extends ConnectionService
{
    /**
     * Static so the static methods can reach it. It is null until an incoming connection is
     * created and becomes null again after each disconnect.
     */
    private static Connection activeConnection;

    // Public Methods

    /**
     * Sets the global active conversation to activated.
     */
    public static void activateConnection()
    {
        if(activeConnection != null)
        {
            activeConnection.setActive();
        }
    }

    /**
     * Rejects the incoming connection.
     */
    public static void rejectCall()
    {
        disconnectWithCause(DisconnectCause.REJECTED);
    }

    /**
     * Disconnect with a given cause
     * @param cause The disconnect cause
     *
     */
    public static void disconnectWithCause(int cause)
    {
        if(activeConnection != null)
        {
            activeConnection.setDisconnected(new DisconnectCause(cause));
            // The connection is destroyed only after its disconnect cause is set. Clearing the
            // field afterwards makes repeat calls, such as a second reject, do nothing.
            activeConnection.destroy();
            activeConnection = null;
        }
    }

    // ConnectionService Overrides

    @Override
    public Connection onCreateIncomingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request)
    {
        Bundle extras = request.getExtras();
        activeConnection = new RallyConnection(this, extras);
        activeConnection.setRinging();
        activeConnection.setConnectionProperties(Connection.PROPERTY_SELF_MANAGED);
        activeConnection.setAddress(request.getAddress(), TelecomManager.PRESENTATION_ALLOWED);
        activeConnection.setExtras(extras);
        // The caller name comes from the "partyMembersNames" extra, not from the request address.
        activeConnection.setCallerDisplayName(extras.getString("partyMembersNames"), TelecomManager.PRESENTATION_ALLOWED);
        return activeConnection;
    }

    @Override
    public void onCreateIncomingConnectionFailed(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request)
    {
        Bundle extras = request.getExtras();
        IncomingCallService.postMissedCallNotification(this, extras);
    }

    @Override
    public void onCreateOutgoingConnectionFailed(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) { }

    @Override
    public Connection onCreateOutgoingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request)
    {
        // This connection gets null extras and is not stored in activeConnection, so
        // activateConnection and disconnectWithCause never act on outgoing calls.
        return new RallyConnection(this, null);
    }
}
