/*
 * Feeds one RecyclerView with a flat list built from parties, friends and a list of online user
 * ids. The list holds the current user's own party as a horizontally scrolling strip at position
 * 0, then a parties header and the other parties, then a friends header with online friends before
 * offline ones. rebuildItems splits the inputs into these sections and records where each header
 * sits. getItemViewType, getItemCount and onBindViewHolder all turn a position into a section and
 * index from those same fields, so the fields must be rebuilt whenever the inputs change. Friend
 * and party rows read CallInviteManager state to pick their button's icon and click action, which
 * start calls, send invites or open MainActivity with a launch action.
 */
package com.calrovo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.calrovo.model.PartyInfo;
import com.calrovo.model.PlayerEntry;
import com.calrovo.model.SortableEntry;
import com.calrovo.services.RallyOverlayService;
import com.calrovo.utils.Analytics;
import com.calrovo.utils.TimeFormatUtils;
import com.calrovo.utils.ViewBackgroundTinter;
import com.calrovo.voice.VoiceInviteManager;
import com.squareup.picasso.Picasso;

import gg.rallychat.rally.gamer.voice.chat.R;

import java.util.ArrayList;
import java.util.Collections;

public class FriendsPartiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Every party received, sorted by currentUserFirst; it still holds the own party and solo
     * parties, so friend rows search this list rather than otherParties to find a friend's party.
     */
    private ArrayList<PartyInfo> parties = new ArrayList<>();
    private ArrayList<SortableEntry> friends = new ArrayList<>();
    /**
     * The outer list this adapter fills; the own-party strip suppresses its layout while the strip
     * is dragged.
     */
    private RecyclerView recyclerView;

    /**
     * Parties shown under the parties header: all parties except the own one and any whose only
     * member is RallyOverlayModule.userId.
     */
    private ArrayList<PartyInfo> otherParties = new ArrayList<>();
    /**
     * The party whose partyId equals CallInviteManager.getCurrentUserId(), or null; when set it
     * takes position 0 and pushes every other row down by one.
     */
    private PartyInfo myParty;
    private ArrayList<SortableEntry> onlineFriends = new ArrayList<>();
    private ArrayList<SortableEntry> offlineFriends = new ArrayList<>();
    /**
     * Stays -1 when there are no other parties, and friendsHeaderPosition stays -1 when there are
     * no friends; the -1 checks in getItemViewType and onBindViewHolder rely on this to skip a
     * missing section.
     */
    private int partiesHeaderPosition = -1;
    private int friendsHeaderPosition;
    /**
     * Number of headers shown, from 0 to 2, added into getItemCount.
     */
    private int headerCount;
    private ArrayList<String> onlineUserIds;
    /**
     * Lives on the outer adapter rather than on a holder, so it outlives any one
     * ActivePartyViewHolder and is reused by whichever holder binds the own party next.
     */
    private PartyMemberAdapter activePartyAdapter;

    /**
     * Kept by the outer adapter, so a newly created strip holder draws member views from the same
     * pool as an earlier one.
     */
    private RecyclerView.RecycledViewPool sharedViewPool = new RecyclerView.RecycledViewPool();

    /**
     * Keeps the given list references and sorts the parties list in place, so the caller's list is
     * reordered as well; onlineUserIds must be non-null because rebuildItems calls contains on it.
     */
    public FriendsPartiesAdapter(ArrayList<PartyInfo> p, ArrayList<SortableEntry> f, ArrayList<String> online, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.parties = p;
        this.friends = f;
        Collections.sort(this.parties, PartyInfo.currentUserFirst());
        this.onlineUserIds = online;
        rebuildItems();
    }

    private void rebuildItems() {
        otherParties.clear();
        myParty = null;
        // keep my own party apart so it can go at the top
        for (PartyInfo party : parties) {
            // A null current id matches no party, which leaves myParty null and drops the
            // own-party strip.
            if (party.partyId.equals(CallInviteManager.getCurrentUserId())) {
                myParty = party;
            } else if(party.members.size() == 1 &&
                party.members.get(0).player.userId.equals(RallyOverlayModule.userId)) {
                // don't add a party that holds only the current user
            } else {
                // another party for display
                otherParties.add(party);
            }
        }

        onlineFriends.clear();
        offlineFriends.clear();
        partiesHeaderPosition = -1;
        friendsHeaderPosition = -1;
        // split friends into online and offline
        for (SortableEntry friend : friends) {
            boolean dupe = false;
            for (PartyInfo party : parties) {
                for (PlayerEntry memberEntry : party.members) {
                    if (memberEntry.player.userId.equals(friend.user.userId)) {
                        dupe = true;
                    }
                }
            }
            // Membership in onlineUserIds alone decides the section; each section is then ordered
            // by comparatorByTimestamp.
            if (onlineUserIds.contains(friend.user.userId)) {
                onlineFriends.add(friend);
            } else {
                offlineFriends.add(friend);
            }
        }
        Collections.sort(onlineFriends, SortableEntry.comparatorByTimestamp());
        Collections.sort(offlineFriends, SortableEntry.comparatorByTimestamp());
        // Example: with the own party and two other parties, the parties header is at 1 and the
        // parties at 2 and 3; with three friends the friends header lands at 2 + 1 + 1 = 4 and the
        // friends fill 5 to 7.
        if (otherParties.size() > 0) {
            if (myParty == null) {
                partiesHeaderPosition = 0;
            } else {
                partiesHeaderPosition = 1;
            }
        }
        if (friends.size() > 0) {
            friendsHeaderPosition = otherParties.size();
            if (this.myParty != null) {
                friendsHeaderPosition++;
            }
            if (partiesHeaderPosition > -1) {
                friendsHeaderPosition++;
            }
        }
        // In that example both headers are present, so headerCount is 2.
        headerCount = (friendsHeaderPosition == -1 ? 0 : 1) + (partiesHeaderPosition == -1 ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // my party at 0
        if (position == 0 && myParty != null) {
            // Type 3, the own-party strip, exists only at position 0 and only when myParty is set.
            return 3;
        }
        // might be a friend or a party
        int itemType;
        // Headers are tested before ranges. partiesHeaderPosition + otherParties.size() + 1 is the
        // first position past the last party: with the header at 1 and two parties, 2 and 3 are
        // parties and 4 is not. Online and offline friends share type 2, and onBindViewHolder
        // tells them apart.
        if (friendsHeaderPosition == position || partiesHeaderPosition == position) {
            // section header
            itemType = 0;
        } else if (partiesHeaderPosition != - 1 && position < partiesHeaderPosition + otherParties.size() + 1) {
            // position is a party
            itemType = 1;
        } else if (friendsHeaderPosition != - 1 && position < friendsHeaderPosition + onlineFriends.size() + 1) {
            // position is an online friend
            itemType = 2;
        } else {
            // position is an offline friend
            itemType = 2;
        }
        return itemType;
    }

    @Override
    public int getItemCount() {
        // For the example in rebuildItems: 2 parties + 3 friends + 2 headers + 1 own party = 8
        // rows, positions 0 to 7.
        int c = otherParties.size() + onlineFriends.size() + offlineFriends.size() + headerCount;
        if (myParty != null) {
            c++;
        }
        return c;
    }

    /**
     * Replaces and sorts the inputs as the constructor does. No notify call is made here, so the
     * list shows the new rows only after the adapter is notified of the change.
     */
    public void updateData(
        ArrayList<PartyInfo> parties,
        ArrayList<SortableEntry> friends,
        ArrayList<String> onlineUserIds
    ) {
        this.parties = parties;
        this.friends = friends;
        Collections.sort(this.parties, PartyInfo.currentUserFirst());
        this.onlineUserIds = onlineUserIds;
        rebuildItems();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Codes match getItemViewType: 0 section header, 1 other party, 2 friend, 3 own-party
        // strip.
        switch (viewType) {
            case 0:
                // this is a header
                return new SectionHeaderViewHolder(
                    LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.section_header_list_item, parent, false));
            case 1:
                return new PartyViewHolder(
                    LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.party_list_item, parent, false));

            case 2:
                return new FriendViewHolder(
                    LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.friend_list_item, parent, false));

            case 3:
                return new ActivePartyViewHolder(
                    LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.active_party_list_item, parent, false));
        }

        // shouldn't happen
        return new FriendViewHolder(
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.friend_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's type came from getItemViewType for this position, so each cast below
        // matches the holder onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {
            case 0:
                // this is a section header
                SectionHeaderViewHolder sectionHeaderHolder = (SectionHeaderViewHolder) holder;
                if (position == friendsHeaderPosition) {
                    sectionHeaderHolder.setTitle(
                        MainApplication.getAppContext().getResources().getString(R.string.friends));
                } else if (position == partiesHeaderPosition) {
                    sectionHeaderHolder.setTitle(
                        MainApplication.getAppContext().getResources().getString(R.string.parties));
                }
                break;

            case 1:
                PartyViewHolder partyHolder = (PartyViewHolder) holder;
                // With the parties header at 1, position 2 maps to otherParties index 0.
                partyHolder.bind(otherParties.get(position - partiesHeaderPosition - 1));
                break;

            case 2:
                FriendViewHolder friendHolder = (FriendViewHolder) holder;
                // Example: with the friends header at 4 and two online friends, positions 5 and 6
                // give online indexes 0 and 1. Position 7 fails the test and gives offline index 7
                // - 4 - 1 - 2 = 0.
                if (friendsHeaderPosition != -1 && onlineFriends.size() > 0 && position <= (friendsHeaderPosition + onlineFriends.size())) {
                    int onlineFriendsIndex = position - friendsHeaderPosition - 1;
                    friendHolder.bind(onlineFriends.get(onlineFriendsIndex));
                } else {
                    int offlineFriendsIndex = position - friendsHeaderPosition - 1 - onlineFriends.size();
                    friendHolder.bind(offlineFriends.get(offlineFriendsIndex));
                }
                break;

            case 3:
                ActivePartyViewHolder activePartyHolder = (ActivePartyViewHolder) holder;
                // the nested list shares one view pool
                activePartyHolder.activePartyList.setRecycledViewPool(sharedViewPool);
                activePartyHolder.bind(myParty);
                break;

            default:
                break;
        }
    }

    /**
     * Row for one friend: avatar, name, a presence line with a coloured dot, a call button whose
     * action depends on invite and party state, a chat button, a party size badge and a new
     * message dot.
     */
    class FriendViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final ImageView avatar;
        private final TextView presenceText;
        private final View indicator;
        private final MaterialButton callButton;
        private final MaterialButton chatButton;
        /**
         * Recomputed from onlineUserIds on every refreshState.
         */
        private boolean online = false;
        private final CircularProgressIndicator loadingIndicator;
        private final MaterialCardView memberCountBadge;
        private final TextView memberCountText;
        private final MaterialCardView newMessageIndicator;
        private final View itemView;
        /**
         * Set by bind before refreshState runs, because refreshState and the click listeners read
         * it.
         */
        private SortableEntry friend;

        public FriendViewHolder(View view) {
            super(view);
            itemView = view;
            nameText = view.findViewById(R.id.friend_name_text);
            avatar = view.findViewById(R.id.avatar);
            indicator = view.findViewById(R.id.indicator);
            presenceText = view.findViewById(R.id.friend_presence);
            callButton = view.findViewById(R.id.friend_call_button);
            chatButton = view.findViewById(R.id.open_chat_button);
            loadingIndicator = view.findViewById(R.id.loading_indicator);
            memberCountBadge = view.findViewById(R.id.member_count_badge);
            memberCountText = view.findViewById(R.id.member_count_text);
            newMessageIndicator = view.findViewById(R.id.new_message_indicator);
        }

        /**
         * Rebuilds the presence line and call button from current state. Every branch sets the
         * button's enabled state, its listener and the spinner's visibility, because the holder
         * may have been recycled from another friend's row.
         */
        public void refreshState() {
            online = onlineUserIds.contains(friend.user.userId);
            @Nullable PartyInfo friendHasParty = null;
            // Scans all parties, the own one included; if the friend appears in several, the last
            // match wins.
            for (PartyInfo party : parties) {
                for(PlayerEntry memberEntry : party.members) {
                    if (memberEntry.player.userId.equals(friend.user.userId)) {
                        friendHasParty = party;
                    }
                }
            }
            if (online) {
                if (friend.user.callResult.call != null) {
                    presenceText.setText(
                        MainApplication.getAppContext().getResources().getString(R.string.playing, friend.user.callResult.call.partyId));
                } else {
                    presenceText.setText(R.string.online);
                }
                setIndicatorColor(R.color.activityIndicatorGreen);
            } else {
                // Offline friends whose last activity passes isRecentlyActive get a yellow dot,
                // all others a grey one.
                boolean isOnline = TimeFormatUtils.isRecentlyActive(friend.user.callResult.reason);
                if (friend.user.callResult.call != null) {
                    presenceText.setText(
                        TimeFormatUtils.getLastPlayedText(friend.user.callResult.call.partyId, friend.user.callResult.reason)
                    );
                } else {
                    presenceText.setText(
                        TimeFormatUtils.getLastOnlineText(friend.user.callResult.reason)
                    );
                }
                if (isOnline) {
                    setIndicatorColor(R.color.activityIndicatorYellow);
                } else {
                    setIndicatorColor(R.color.activityIndicatorGrey);
                }
            }
            // Text and white tint are reset first, because the ignored-invite branch below makes
            // the icon transparent and a recycled holder would otherwise keep that.
            callButton.setText("");
            callButton.setIconTintResource(R.color.white);
            // The checks run in this order: an ignored invite outranks everything, then a pending
            // invite, then the friend's party, then plain online or offline.
            if (CallInviteManager.ignoredInvites.contains(friend.user.userId)) {
                // show the loading spinner for this user
                callButton.setEnabled(false);
                callButton.setIconTintResource(R.color.transparent);
                loadingIndicator.setVisibility(View.VISIBLE);
                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // do nothing
                    }
                });
            } else if (CallInviteManager.pendingInvites.contains(friend.user.userId)) {
                // show the calling icon for this user
                loadingIndicator.setVisibility(View.GONE);
                callButton.setText("");
                callButton.setIconResource(R.drawable.call_5);
                callButton.setEnabled(false);
                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // do nothing
                    }
                });
            } else if (friendHasParty != null) {
                callButton.setEnabled(true);
                // The friend shares the party whose id equals the user's current id, so the button
                // opens the party members screen instead of calling.
                if (CallInviteManager.getCurrentUserId() != null &&
                    CallInviteManager.getCurrentUserId().equals(friendHasParty.partyId)) {
                    // the friend has a party with the user, so it's just like a call icon
                    // open up the party members screen
                    callButton.setIconResource(R.drawable.icon_lfg);
                    callButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RallyOverlayModule.setLaunchAction("open-party-members", null);
                            RallyOverlayService.onHomePressed();
                            Context context = MainApplication.getAppContext();
                            Intent intent = new Intent(context, MainActivity.class);
                            // The activity is started from the application context rather than
                            // from an activity, which needs FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    // the friend has a party that's not our own, show the join party icon
                    callButton.setIconResource(R.drawable.icon_join_party);
                    PartyInfo finalFriendHasParty = friendHasParty;
                    callButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A join starts only when CallInviteManager has no current id;
                            // otherwise the click does nothing.
                            if (CallInviteManager.getCurrentUserId() == null) {
                                Log.d("R16", "loading friend:" + friend.user.userId);
                                VoiceInviteManager.startCallInternal(
                                    finalFriendHasParty.partyId, "Join", null, friend.user.userId);
                            }
                        }
                    });
                }
                loadingIndicator.setVisibility(View.GONE);
            } else {
                if (online) {
                    callButton.setEnabled(true);
                    // show call icon
                    if (CallInviteManager.getCurrentUserId() != null) {
                        callButton.setIconResource(R.drawable.icon_call_add);
                    } else if (friend.user.callResult.call != null) {
                        callButton.setIconResource(R.drawable.icon_call);
                    } else {
                        callButton.setIconResource(R.drawable.icon_join_party);
                    }
                    loadingIndicator.setVisibility(View.GONE);
                    callButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.logRalliedUser("Online");
                            VoiceInviteManager.inviteOnlineUser(friend.user.userId);
                        }
                    });
                } else {
                    loadingIndicator.setVisibility(View.GONE);
                    callButton.setEnabled(true);
                    callButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The analytics label is chosen at click time, from the friend's state
                            // at that moment rather than when the row was bound.
                            if (TimeFormatUtils.isRecentlyActive(friend.user.callResult.reason)) {
                                Analytics.logRalliedUser("Recently Here");
                            } else {
                                Analytics.logRalliedUser("Offline");
                            }
                            VoiceInviteManager.inviteOfflineUser(friend.user.userId);
                        }
                    });
                    if (CallInviteManager.getCurrentUserId() != null) {
                        callButton.setIconResource(R.drawable.icon_call_add);
                    } else {
                        callButton.setIconResource(R.drawable.icon_call);
                    }
                }
            }
        }

        public void setIndicatorColor(int resource) {
            ViewBackgroundTinter.setBackgroundColorFromResource(indicator, resource);
        }

        /**
         * Stores the friend, fills the static parts and wires the chat button, then calls
         * refreshState for presence and the call button, and finally sets the party badge and new
         * message dot.
         */
        public void bind(SortableEntry f) {
            friend = f;
            nameText.setText(f.user.userName);
            Picasso.get().load(f.user.avatarUrl).fit().centerCrop().into(avatar);
            // channelId comes from the entry's status label. The overlay service is stopped before
            // MainActivity is launched to open the direct message.
            chatButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    WritableMap params = Arguments.createMap();
                    params.putString("userId", f.user.userId);
                    params.putString("channelId", f.status.label);
                    RallyOverlayModule.setLaunchAction("open-direct-message", params);
                    RallyOverlayModule.stopOverlayServiceNative();
                    Context context = MainApplication.getAppContext();
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            refreshState();

            // Display party member count pill
            @Nullable PartyInfo friendHasParty = null;
            for (PartyInfo party : parties) {
                for(PlayerEntry memberEntry : party.members) {
                    if (memberEntry.player.userId.equals(f.user.userId)) {
                        friendHasParty = party;
                    }
                }
            }
            // The background is reset to the default first, since a recycled holder may still
            // carry the active-party highlight.
            itemView.setBackgroundColor(MainApplication.getAppContext().getResources().getColor(R.color.dashboard_item_background));
            if (friendHasParty != null) {
                memberCountText.setText(Integer.toString(friendHasParty.members.size()));
                // The purple badge and highlighted row appear only when the friend's party is the
                // own party.
                if (myParty != null && friendHasParty.partyId.equals(myParty.partyId)) {
                    memberCountBadge.setCardBackgroundColor(MainApplication.getAppContext().getResources().getColor(R.color.active_party_badge_purple));
                    itemView.setBackgroundColor(MainApplication.getAppContext().getResources().getColor(R.color.active_party_highlight));
                } else {
                    memberCountBadge.setCardBackgroundColor(MainApplication.getAppContext().getResources().getColor(R.color.divider_grey));
                }
                memberCountBadge.setVisibility(View.VISIBLE);
            } else {
                memberCountBadge.setVisibility(View.GONE);
            }

            // Display new message indicator
            if (friend.status.enabled) {
                newMessageIndicator.setVisibility(View.VISIBLE);
            } else {
                newMessageIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row for another party: up to two avatars, comma-separated member names, a member count, a
     * subtitle and a join button.
     */
    class PartyViewHolder extends RecyclerView.ViewHolder {
        private final TextView membersText;
        private final TextView subtitleText;
        private final MaterialButton joinButton;
        private final CircularProgressIndicator progressIndicator;
        private final TextView memberCountText;
        private final ImageView avatarSingle;
        private final ImageView avatarLeft;
        private final ImageView avatarRight;
        private final View itemView;

        public PartyViewHolder(View view) {
            super(view);
            itemView = view;
            membersText = view.findViewById(R.id.members_text);
            subtitleText = view.findViewById(R.id.party_subtitle);
            avatarLeft = view.findViewById(R.id.avatar1);
            avatarRight = view.findViewById(R.id.avatar2);
            avatarSingle = view.findViewById(R.id.avatarSingle);
            joinButton = view.findViewById(R.id.party_button);
            progressIndicator = view.findViewById(R.id.loading_indicator);
            MaterialCardView memberCountBadge = view.findViewById(R.id.member_count_badge);
            memberCountText = view.findViewById(R.id.member_count_text);
        }

        public void bind(PartyInfo partyInfo) {
            ArrayList<PlayerEntry> members = partyInfo.members;
            String memberDisplay = "";
            // Names are joined with a comma and space, so members A, B and C give "A, B, C".
            for (PlayerEntry memberEntry : members) {
                if (memberDisplay.length() == 0) {
                    memberDisplay = memberEntry.player.userName;
                } else {
                    memberDisplay += ", " + memberEntry.player.userName;
                }
            }
            // set avatar
            if (members.size() == 1) {
                // just show single avatar
                Picasso.get().load(members.get(0).player.avatarUrl).fit().centerCrop().into(avatarSingle);
                // Unused avatars are made transparent rather than gone, so the row keeps the same
                // layout for one or more members.
                avatarSingle.setAlpha(1.0f);
                avatarLeft.setAlpha(0.0f);
                avatarRight.setAlpha(0.0f);
            } else if (members.size() > 1) {
                // show left / right split for first two members
                Picasso.get().load(members.get(0).player.avatarUrl).fit().centerCrop().into(avatarLeft);
                Picasso.get().load(members.get(1).player.avatarUrl).fit().centerCrop().into(avatarRight);
                avatarSingle.setAlpha(0.0f);
                avatarLeft.setAlpha(1.0f);
                avatarRight.setAlpha(1.0f);
            }

            membersText.setText(memberDisplay);

            memberCountText.setText(Integer.toString(members.size()));

            if (CallInviteManager.getCurrentUserId() != null &&
                CallInviteManager.getCurrentUserId().equals(partyInfo.partyId)) {
                // this is the party we're already in, don't show the button
                joinButton.setVisibility(View.GONE);
                progressIndicator.setVisibility(View.GONE);
                // make the background different!
                itemView.setBackgroundColor(
                    MainApplication.getAppContext().getResources().getColor(R.color.active_party_highlight));
                if (partyInfo.call == null) {
                    subtitleText.setText(R.string.inPartyYou);
                } else {
                    // The subtitle formats the call's partyId into the string resource.
                    String subtitle = MainApplication.getAppContext().getResources().getString(
                        R.string.youAreInAGameParty, partyInfo.call.partyId);
                    subtitleText.setText(subtitle);
                }
            } else {
                joinButton.setVisibility(View.VISIBLE);
                // The tint is reset to white, because the ignored-invite branch below makes it
                // transparent on what may be a recycled holder.
                joinButton.setIconTintResource(R.color.white);
                itemView.setBackgroundColor(
                    MainApplication.getAppContext().getResources().getColor(R.color.dark_foreground));
                if (partyInfo.call == null) {
                    subtitleText.setText(R.string.inParty);
                } else {
                    String subtitle = MainApplication.getAppContext().getResources().getString(
                        R.string.inGameParty, partyInfo.call.partyId);
                    subtitleText.setText(subtitle);
                }

                // Keyed by the party id here, while friend rows check the friend's user id in the
                // same set.
                if (CallInviteManager.ignoredInvites.contains(partyInfo.partyId)) {
                    // show the loading spinner instead of the join icon
                    joinButton.setIconTintResource(R.color.transparent);
                    progressIndicator.setVisibility(View.VISIBLE);
                    joinButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // no-op
                        }
                    });
                } else {
                    joinButton.setIconResource(R.drawable.icon_join_party);
                    progressIndicator.setVisibility(View.GONE);
                    joinButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A join starts only when the user has no current id; otherwise a
                            // short toast says they are already in a party.
                            if (CallInviteManager.getCurrentUserId() == null) {
                                VoiceInviteManager.startCall(partyInfo.partyId, "Join");
                            } else {
                                Toast toast = Toast.makeText(MainApplication.getAppContext(), R.string.currentlyInParty, Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Row at position 0 that holds a horizontal nested list of the own party's members.
     */
    class ActivePartyViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView activePartyList;

        public ActivePartyViewHolder(View view) {
            super(view);

            activePartyList = view.findViewById(R.id.active_party_list);
            activePartyList.setLayoutManager(new LinearLayoutManager(
                MainApplication.getAppContext(), LinearLayoutManager.HORIZONTAL, false));
            // suppress the parent list's layout while this nested list is dragged
            RecyclerView.OnItemTouchListener onItemTouchListener = new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    // Returns false in every case, so the nested list still gets the gesture. This
                    // listener only freezes the outer list's layout while the user is moving and
                    // releases it on ACTION_UP or ACTION_CANCEL.
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // recyclerView is the outer list given to the adapter's constructor,
                            // not rv, which is the nested list that got the touch.
                            recyclerView.suppressLayout(false);
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            recyclerView.suppressLayout(true);
                            return false;
                    }
                    return false;
                }

                @Override
                public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            };
            activePartyList.addOnItemTouchListener(onItemTouchListener);
        }

        /**
         * The first bind creates the member adapter with this party and returns. Later binds push
         * the new party into that same instance, give it to this holder's list and notify it.
         */
        public void bind(PartyInfo myParty) {
            // set up the party member adapter for my own party
            if (activePartyAdapter == null) {
                // activePartyAdapter is a field of the outer adapter, so a holder created after it
                // exists skips this block, and the adapter check below attaches it to that
                // holder's list.
                activePartyAdapter =
                    new PartyMemberAdapter(myParty, new PartyMemberAdapter.PartyMemberListener() {
                        @Override
                        public void onMemberSelected(int position) {
                            // Scrolls the nested list so the chosen member comes into view.
                            activePartyList.scrollToPosition(position);
                        }
                    });
                activePartyList.setAdapter(activePartyAdapter);
                return;
            }
            activePartyAdapter.setParty(myParty);
            if (activePartyList.getAdapter() != activePartyAdapter) {
                activePartyList.setAdapter(activePartyAdapter);
            }
            // A full refresh, since only the whole new party is passed in and no finer change is
            // known.
            activePartyAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Title-only row used for both headers; onBindViewHolder picks the title by comparing the
     * position with the two header fields.
     */
    class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;

        public SectionHeaderViewHolder(View view) {
            super(view);

            titleText = view.findViewById(R.id.section_header_title);
        }

        public void setTitle(String title) {
            titleText.setText(title);
        }
    }
}
