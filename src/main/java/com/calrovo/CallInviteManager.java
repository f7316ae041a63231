/*
 * Keeps the app's call state in static fields: parties from the dashboard, one entry per friend,
 * and outgoing invites with their timeouts. fetchCallStateWithFallback runs the dashboard query
 * and hands the result to applyCallState on the UI thread, which rebuilds the lists; single
 * parties arrive later through updateGame. Most changes end in refreshCallState, which drops
 * pending invites whose user already sits in a party and then refreshes the overlay. Invite timers
 * live in two maps keyed by invite id and are cancelled before an invite leaves the pending list.
 */
package com.calrovo;

import android.os.Handler;
import android.util.ArrayMap;
import android.util.Log;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.facebook.react.bridge.UiThreadUtil;
import com.calrovo.channel.OutgoingCallManager;
import com.calrovo.channel.PartyChannelManager;
import com.calrovo.channel.PrivateChannelManager;
import com.calrovo.model.PartyInfo;
import com.calrovo.model.PlayerEntry;
import com.calrovo.model.SortableEntry;
import com.calrovo.model.StatusInfo;
import com.calrovo.model.UserInfo2;
import com.calrovo.services.OverlayLauncherService;
import com.calrovo.services.RallyOverlayService;
import com.calrovo.voice.VoiceEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CallInviteManager {
    /**
     * Parties from the last dashboard load plus later updates, matched by partyId; updateGame
     * never adds or keeps a party with no members.
     */
    public static ArrayList<PartyInfo> games = new ArrayList<>();
    /**
     * One entry per friend from the dashboard, rebuilt on each applyCallState and looked up by
     * user id or by status label.
     */
    public static ArrayList<SortableEntry> callInvites = new ArrayList<>();
    /**
     * User ids with an invite awaiting an answer; the list is synchronized, and
     * removePendingInvite also locks on the list itself.
     */
    public static List<String> pendingInvites = Collections.synchronizedList(new ArrayList<String>());
    /**
     * User ids whose invites are ignored; addIgnoredInvite and removeIgnoredInvite keep it free of
     * duplicates.
     */
    public static ArrayList<String> ignoredInvites = new ArrayList<>();
    public static List<String> joinedCalls = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Per invite id, the handler that posted its timeout; inviteTimeouts holds the posted
     * runnable, and the two are set together and removed together so the timeout can be cancelled.
     */
    public static ArrayMap<String, Handler> inviteHandlers = new ArrayMap<>();
    public static ArrayMap<String, Runnable> inviteTimeouts = new ArrayMap<>();

    /**
     * Null after sign-out; compared with partyId to spot the user's own party.
     */
    private static String currentUserId = null;

    /**
     * Adds the invite at once on the calling thread, then schedules its timeout on the UI thread;
     * an id already pending does nothing.
     */
    public static void startInviteTimer(final String inviteId, long duration){
        //make sure invite not in pending list
        if(!pendingInvites.contains(inviteId)){
            pendingInvites.add(inviteId);
            // Runs before the timer exists, so an invitee already in a party is dropped here and
            // the UI-thread check below then returns without a timer.
            refreshCallState();
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An invite dropped meanwhile gets no timer, and one that has a timer keeps it.
                    if (!pendingInvites.contains(inviteId) || inviteHandlers.containsKey(inviteId)) {
                        return;
                    }
                    // Created on the UI thread, so the handler posts to that thread's looper and
                    // the timeout runs there.
                    Handler handler = new Handler();
                    inviteHandlers.put(inviteId, handler);

                    inviteTimeouts.put(inviteId, new Runnable() {
                        @Override
                        public void run() {
                            removePendingInvite(inviteId);
                            refreshCallState();
                            Log.d("CALL_NOTIFICATION","Invite timed out");
                        }
                    });

                    // duration is in milliseconds; when it elapses the invite goes through
                    // removePendingInvite, which also clears its outgoing call.
                    handler.postDelayed(
                            inviteTimeouts.get(inviteId),
                            duration);

                }
            });
        }
    }

    public static String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * Linear search by partyId; returns null when no party matches.
     */
    public static PartyInfo findGame(String id){
        for (int i = 0; i < games.size(); i++) {
            if(games.get(i).partyId.equals(id)){
                return games.get(i);
            }
        }

        return null;
    }

    /**
     * Cancels the posted timeout, when both handler and runnable exist, before dropping the
     * invite. An id that is not pending does nothing.
     */
    public static void removePendingInvite(String userId){
        synchronized (CallInviteManager.pendingInvites){
            if(pendingInvites.contains(userId)){
                if(inviteHandlers.get(userId) != null && inviteTimeouts.get(userId) != null){
                    inviteHandlers.get(userId).removeCallbacks(inviteTimeouts.get(userId));
                    inviteHandlers.remove(userId);
                    inviteTimeouts.remove(userId);
                }
                pendingInvites.remove(userId);
                // Also drops any matching outgoing call, then refreshes; that refresh may call
                // back into this method, which the reentrant lock allows.
                OutgoingCallManager.removeOutgoingCall(userId);
                refreshCallState();
            }
        }
    }

    public static void removeIgnoredInvite(String userId){
        if(ignoredInvites.contains(userId)){
            ignoredInvites.remove(userId);
            refreshCallState();
        }
    }

    /**
     * A null id means sign-out: the popup is dismissed, invites, timers and outgoing calls are
     * cleared and the active private channel unsubscribed, all before the id itself is reset.
     * Forced overlay visibility is turned off for any id.
     */
    public static void setCurrentUserId(String currentUserId) {
        RallyOverlayService.setForceVisible(false);

        if(currentUserId == null){
            VolumePopup.dismissInstance();

            //make sure to reset pending invite handlers
            //including clearing them
            clearPendingInvites();

            refreshCallState();

            //make sure to unsubscribe active channel
            PrivateChannelManager.unsubscribeActive();
        }

        CallInviteManager.currentUserId = currentUserId;
    }

    public static void addIgnoredInvite(String userId) {
        if(!ignoredInvites.contains(userId)){
            ignoredInvites.add(userId);
            refreshCallState();
        }
    }

    /**
     * True when any friend entry has a non-null status whose enabled flag is set; false for an
     * empty list.
     */
    public static boolean hasActiveCall(){
        for (int i = 0; i < callInvites.size(); i++) {
            StatusInfo status = callInvites.get(i).status;

            if(status != null){
                if(status.enabled){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Drops every pending invite whose user appears as a member of any party, then refreshes the
     * overlay and its visibility. For example, pending [a, b] with a party holding b leaves
     * pending [a].
     */
    public static void refreshCallState() {
        //update invites
        ArrayList<String> removeInvites = new ArrayList<>();
        for (int i = 0; i < CallInviteManager.pendingInvites.size(); i++) {
            String userId = CallInviteManager.pendingInvites.get(i);

            for (int j = 0; j < CallInviteManager.games.size(); j++) {
                ArrayList<PlayerEntry> members = CallInviteManager.games.get(j).members;
                for (int k = 0; k < members.size(); k++) {
                    if(members.get(k).player.userId.equals(userId)) removeInvites.add(userId);
                }
            }
        }

        // Removal waits until after the scan so pendingInvites is not changed while it is indexed;
        // a user in two parties is listed twice, and the second removal finds nothing to do.
        for (String userId : removeInvites) {
            removePendingInvite(userId);
        }

        OverlayController.refreshOverlay();

        RallyOverlayService.updateOverlayVisibility();
    }

    public static void addPendingInvite(final String userId) {
        // Invites time out after 30000 ms, that is 30 seconds.
        startInviteTimer(userId, 30000);
    }

    /**
     * Replaces games and friend entries wholesale with the dashboard data, then refreshes so
     * invites to users now in a party are dropped. Only the party whose id equals currentUserId
     * feeds its member count to the voice engine.
     */
    public static void applyCallState(DashboardQuery.Dashboard data) {
        games.clear();
        callInvites.clear();

        for (DashboardQuery.Party party : data.parties) {
            PartyInfo partyInfo = new PartyInfo(party);

            games.add(partyInfo);

            //for the user's own party, pass the member count on to the voice engine
            if(partyInfo.partyId.equals(CallInviteManager.currentUserId)){
                VoiceEngine.handleCallState(partyInfo.members.size());
            }
        }

        for (DashboardQuery.Friend friend : data.friends) {
            SortableEntry callInvite = new SortableEntry(friend);

            CallInviteManager.callInvites.add(callInvite);
        }

        refreshCallState();
    }

    public static void fetchCallState(final Runnable onSuccess, final boolean updateOnlineFriends) {
        fetchCallStateWithFallback(onSuccess, null, updateOnlineFriends);
    }

    /**
     * Runs the dashboard query asynchronously; onSuccess runs after the state is applied,
     * onFailure after any error, and either may be null.
     */
    public static void fetchCallStateWithFallback(final Runnable onSuccess, final Runnable onFailure, final boolean updateOnlineFriends) {
        // Apollo runs these callbacks off the UI thread. The call state and the caller's runnables
        // are handled on the UI thread, where the overlay reads them.
        ApolloClientProvider.getClient().query(new DashboardQuery()).enqueue(new ApolloCall.Callback<DashboardQuery.Data>() {
            @Override
            public void onResponse(@NotNull Response<DashboardQuery.Data> response) {
                // Errors without data are handled as a failure.
                if (response.data() == null) {
                    // Calls this callback's own onFailure method, so the error is logged and the
                    // failure runnable posted just as for a transport error.
                    onFailure(new ApolloException("No dashboard data"));
                    return;
                }
                final DashboardQuery.Dashboard data = response.data().dashboard;

                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyCallState(data);

                        if (updateOnlineFriends) {
                            // Friend presence is handed on only when the caller asks for it.
                            OverlayLauncherService.updateOnlineFriends(data.friendPresenceData);
                        }

                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    }
                });
            }

            @Override
            public void onFailure(@NotNull ApolloException e) {
                Log.e("Apollo", "Error", e);

                if (onFailure != null) {
                    UiThreadUtil.runOnUiThread(onFailure);
                }
            }
        });
    }

    /**
     * Cancels every posted timeout, then clears the invite list, both maps and the outgoing calls;
     * the final map clears also drop any handler left without a runnable.
     */
    public static void clearPendingInvites() {
        Log.d("CALL_NOTIFICATION","Clearing invites" + pendingInvites.size());

        for (String invite : pendingInvites) {
            Log.d("CALL_NOTIFICATION","Handler: " + (inviteHandlers.get(invite) != null));
            Log.d("CALL_NOTIFICATION","Runnable: " + (inviteTimeouts.get(invite) != null));

            if(inviteHandlers.get(invite) != null && inviteTimeouts.get(invite) != null){
                inviteHandlers.get(invite).removeCallbacks(inviteTimeouts.get(invite));
                inviteHandlers.remove(invite);
                inviteTimeouts.remove(invite);
            }
        }

        pendingInvites.clear();
        inviteTimeouts.clear();
        inviteHandlers.clear();

        OutgoingCallManager.clearOutgoingCalls();
    }

    /**
     * Finds the first friend entry whose status label equals userId and sets its enabled flag to
     * isMuted; with no match nothing changes and no refresh runs.
     */
    public static void setCallMuted(String userId, Boolean isMuted) {
        for (int i = 0; i < callInvites.size(); i++) {
            StatusInfo status = callInvites.get(i).status;

            if (status != null && status.label != null && status.label.equals(userId)) {
                status.enabled = isMuted;
                refreshCallState();
                return;
            }
        }
    }

    /**
     * Replaces the user object of the first entry with the same userId; no refresh follows and an
     * unknown id is ignored.
     */
    public static void updateCall(UserInfo2 player) {
        for (int i = 0; i < callInvites.size(); i++) {
            if (callInvites.get(i).user.userId.equals(player.userId)) {
                callInvites.get(i).user = player;
                return;
            }
        }
    }

    /**
     * Applies one party update: an existing party is replaced, or removed and unsubscribed when it
     * has no members; a new party with members is subscribed and appended. The voice engine hears
     * about the user's own party first, even when it is empty.
     */
    public static void updateGame(PartyInfo party) {
        //if the party id is the same as the id of the user, it's the user's party
        if(party.partyId.equals(CallInviteManager.currentUserId)){
            VoiceEngine.handleCallState(party.members.size());
        }

        for (int i = 0; i < games.size(); i++) {
            if (games.get(i).partyId.equals(party.partyId)) {
                if (party.members.size() == 0) {
                    games.remove(i);
                    PartyChannelManager.unsubscribeParty(party.partyId);
                }
                else {
                    games.set(i, party);
                }
                refreshCallState();
                return;
            }
        }

        //only add new game if not zero members
        if(party.members.size() > 0){
            PartyChannelManager.subscribeParty(party.partyId);
            games.add(party);
            refreshCallState();
        }
    }

    /**
     * Clears all lists and timers without refreshing call state; the overlay is reset instead.
     */
    public static void resetCallState() {
        games.clear();
        callInvites.clear();
        clearPendingInvites();
        ignoredInvites.clear();

        OverlayController.reset();
    }
}
