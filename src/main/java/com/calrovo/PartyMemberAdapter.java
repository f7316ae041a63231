/*
 * Shows each party member as a row with name, avatar, mute buttons, call indicator, volume button
 * and signal icon. The adapter holds a PartyInfo whose members list drives both item count and
 * binding, and the constructor and setParty both re-sort it and prune the static
 * VoiceEngine.mutedAccounts to accounts still present. Each bind reads shared static voice state
 * (muted accounts, mic state, joined calls, per-uid volumes) to set visibility. It also wires
 * click handlers that mute, unmute or open a VolumePopup and then refresh call state, and
 * registers a signal-quality listener keyed by the member's voice uid.
 */
package com.calrovo;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.calrovo.model.PartyInfo;
import com.calrovo.model.PlayerEntry;
import com.calrovo.services.RallyOverlayService;
import com.calrovo.voice.VoiceEngine;
import com.calrovo.voice.VoiceInviteManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import gg.rallychat.rally.gamer.voice.chat.R;

import io.agora.rtc.models.UserInfo;

import java.util.ArrayList;
import java.util.Collections;

public class PartyMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private PartyInfo party;
    private PartyMemberListener listener;

    public PartyMemberAdapter(PartyInfo party, PartyMemberListener listener) {
        this.party = party;
        this.listener = listener;
        syncMembers();
    }

    // Sorts the members and keeps only muted accounts that are still in the party.
    private void syncMembers() {
        // Sorting mutates party.members in place, so the caller's PartyInfo sees the new order and
        // adapter positions match it from here on.
        Collections.sort(this.party.members, PlayerEntry.currentUserFirst());
        ArrayList<String> accounts = new ArrayList<String>();
        for (int i = 0; i < VoiceEngine.mutedAccounts.size(); i++) {
            for (int j = 0; j < this.party.members.size(); j++) {
                // The break stops a member listed twice from adding the same account twice, so
                // each entry of mutedAccounts is kept at most once, and only if some member has
                // that userId.
                if (VoiceEngine.mutedAccounts.get(i).equals(this.party.members.get(j).player.userId)) {
                    accounts.add(VoiceEngine.mutedAccounts.get(i));
                    break;
                }
            }
        }
        // A new list replaces the static field rather than clearing the old one, so code still
        // holding the previous list object does not see the pruning.
        VoiceEngine.mutedAccounts = accounts;
    }

    @Override
    public int getItemCount() {
        return this.party.members.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.active_party_member_list_item, parent, false);
        return new PartyMemberViewHolder(v);
    }

    public void setParty(PartyInfo party) {
        this.party = party;
        syncMembers();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PartyMemberViewHolder) holder).bind(this.party.members.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one view type suffices.
        return 0;
    }

    class PartyMemberViewHolder extends RecyclerView.ViewHolder {
        private final View root;
        private final TextView nameText;
        private final MaterialButton volumeButton;
        private final MaterialButton micOnButton;
        private final MaterialButton micOffButton;
        private final ImageView avatar;
        private final ImageView qualityIcon;
        private final View indicator;
        private final View audioIndicator;
        /**
         * userId whose volume icon this holder last set from stored volume; null until the first
         * successful lookup.
         */
        private String volumeSetFor = null;

        public PartyMemberViewHolder(View view) {
            super(view);
            root = view;
            this.nameText = view.findViewById(R.id.member_name);
            this.volumeButton = view.findViewById(R.id.volume_button);
            this.micOnButton = view.findViewById(R.id.mic_on_button);
            this.micOffButton = view.findViewById(R.id.mic_off_button);
            this.avatar = view.findViewById(R.id.avatar);
            this.qualityIcon = view.findViewById(R.id.call_quality);
            this.indicator = view.findViewById(R.id.indicator);
            this.audioIndicator = view.findViewById(R.id.audio_indicator);
            // Both indicators start hidden; audioIndicator is set again on every bind from the
            // joined-calls list.
            this.indicator.setVisibility(View.GONE);
            this.audioIndicator.setVisibility(View.GONE);

            View buttonContainer = view.findViewById(R.id.button_container);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            RallyOverlayService.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // 7dp converted to pixels with the overlay's display metrics, e.g. 21px at density 3.
            int increaseTouchAreaBy = (int)TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 7, displayMetrics);
            // A View holds one TouchDelegate, so if these buttons share a parent the later call
            // replaces the earlier one and order matters.
            expandTouchArea(volumeButton, buttonContainer, increaseTouchAreaBy);
            expandTouchArea(micOffButton, buttonContainer, increaseTouchAreaBy);
            expandTouchArea(micOnButton, buttonContainer, increaseTouchAreaBy);
        }

        private void applyVolumeIcon(int volume) {
            if (this.volumeButton != null) {
                // Doubling maps volume to thresholds: 76 and up gives vol_4, 26 to 75 gives vol_3,
                // 1 to 25 gives vol_2, and 0 or less gives vol_1 (e.g. 75 gives 150, still vol_3).
                int renderedVol = volume * 2;
                if (renderedVol >= 151)
                    volumeButton.setIcon(MainApplication.getAppContext().getResources().getDrawable(R.drawable.speaker_vol_4));
                else if (renderedVol >= 51)
                    volumeButton.setIcon(MainApplication.getAppContext().getResources().getDrawable(R.drawable.speaker_vol_3));
                else if (renderedVol >= 1)
                    volumeButton.setIcon(MainApplication.getAppContext().getResources().getDrawable(R.drawable.speaker_vol_2));
                else
                    volumeButton.setIcon(MainApplication.getAppContext().getResources().getDrawable(R.drawable.speaker_vol_1));
            }
        }

        private void expandTouchArea(final MaterialButton button, final View touchWrapper, final int increaseTouchAreaBy) {
            // Posting defers the work until after layout; before that getHitRect would return an
            // empty rect.
            touchWrapper.post(new Runnable() {
                @Override
                public void run() {
                    Rect bounds = new Rect();
                    // getHitRect gives bounds in the parent's coordinates, which is why the
                    // delegate is installed on the parent.
                    button.getHitRect(bounds);

                    bounds.top -= increaseTouchAreaBy;
                    bounds.bottom += increaseTouchAreaBy;
                    bounds.left -= increaseTouchAreaBy;
                    bounds.right += increaseTouchAreaBy;

                    TouchDelegate touchDelegate = new TouchDelegate(bounds, button);

                    // The parent may not be a View, in which case no enlarged area is set.
                    if (View.class.isInstance(button.getParent())) {
                        ((View) button.getParent()).setTouchDelegate(touchDelegate);
                    }
                }
            });
        }

        /**
         * Holders are reused across members, so every visibility, listener and icon that depends
         * on the member is reset here.
         */
        public void bind(final PlayerEntry entry) {
            this.nameText.setText(entry.player.userName);
            String str = entry.player.avatarUrl;
            RequestCreator load = Picasso.get().load(str);
            load.fit();
            load.centerCrop();
            load.into(this.avatar);
            final boolean isSelf = entry.player.userId.equals(RallyOverlayModule.userId);
            // Shown as muted when the account was muted or, for the current user, when the mic is off.
            boolean muted = VoiceEngine.mutedAccounts.contains(entry.player.userId) || (isSelf && !VoiceEngine.isMicEnabled());
            // The volume button appears only for other members who are not muted.
            if (!isSelf && !muted) {
                this.volumeButton.setVisibility(View.VISIBLE);
            } else {
                this.volumeButton.setVisibility(View.GONE);
            }

            if (muted) {
                this.micOnButton.setVisibility(View.GONE);
                this.micOffButton.setVisibility(View.VISIBLE);
            } else {
                this.micOffButton.setVisibility(View.GONE);
                this.micOnButton.setVisibility(View.VISIBLE);
            }

            // Reading the shared joined-calls list under its lock keeps it from changing mid-check
            // through code that also locks it.
            synchronized (CallInviteManager.joinedCalls) {
                if (CallInviteManager.joinedCalls.contains(entry.player.userId)) {
                    this.audioIndicator.setVisibility(View.VISIBLE);
                } else {
                    this.audioIndicator.setVisibility(View.GONE);
                }
            }

            this.volumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the click does nothing, including not opening the popup.
                    if (PartyMemberAdapter.this.listener != null) {
                        for (int i = 0; i < PartyMemberAdapter.this.party.members.size(); i++) {
                            if (PartyMemberAdapter.this.party.members.get(i).player.userId.equals(entry.player.userId)) {
                                // Reports the current position of every member with this userId,
                                // found by scanning since the list may have been re-sorted since
                                // binding.
                                PartyMemberAdapter.this.listener.onMemberSelected(i);
                            }
                        }
                        int location[] = new int[2];

                        // Get the x, y location and store it in the location[] array
                        // location[0] = x, location[1] = y.
                        PartyMemberViewHolder.this.root.getLocationOnScreen(location);

                        int xCoord = location[0];
                        int yCoord = location[1];

                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        RallyOverlayService.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        int increaseBy = (int)TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 97, displayMetrics);
                        xCoord = xCoord + (PartyMemberViewHolder.this.root.getWidth()/2);
                        // The popup sits at the row's horizontal centre on screen, 97dp below its
                        // top; a row at (0,400), width 300, density 2 gives (150,594).
                        yCoord = yCoord + increaseBy;

                        new VolumePopup(MainApplication.getAppContext(), RallyOverlayService.getWindowManager(), xCoord, yCoord, entry.player.userId, new VolumePopup.VolumeListener() {
                            @Override
                            public void onVolumeChanged(int newVolume) {
                                // The popup reports volume changes straight to this holder's icon,
                                // bypassing volumeSetFor.
                                PartyMemberViewHolder.this.applyVolumeIcon(newVolume);
                            }
                        });
                    }
                }
            });
            this.micOnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelf) {
                        // The current user is muted through the local mic, others through their
                        // voice uid; if no uid is found no one is muted, but call state is still
                        // refreshed.
                        VoiceEngine.setMuted(true);
                    } else {
                        UserInfo uid = VoiceEngine.getUserInfoByAccount(entry.player.userId);
                        if (uid != null) {
                            VoiceEngine.muteRemoteUser(uid.uid, true);
                        }
                    }
                    CallInviteManager.refreshCallState();
                }
            });
            this.micOffButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelf) {
                        VoiceEngine.setMuted(false);
                    } else {
                        UserInfo uid = VoiceEngine.getUserInfoByAccount(entry.player.userId);
                        if (uid != null) {
                            // The stored volume is keyed by the uid's decimal string and is
                            // reapplied before unmuting so playback resumes at the level the user
                            // chose.
                            int oldVolume = VoiceInviteManager.getUserVolume(Integer.toString(uid.uid));
                            VoiceEngine.setUserPlaybackVolume(uid.uid, oldVolume);
                            VoiceEngine.muteRemoteUser(uid.uid, false);
                        }
                    }
                    CallInviteManager.refreshCallState();
                }
            });

            // Only the first successful uid lookup for a member in a holder sets the icon. Later
            // binds of that member leave it to the popup callback.
            if (!entry.player.userId.equals(RallyOverlayModule.userId) && !entry.player.userId.equals(this.volumeSetFor)) {
                // The same account-to-uid lookup is used for mute, volume and quality; a null
                // result leaves the icon as it was on this holder.
                UserInfo uidInfo = VoiceEngine.getUserInfoByAccount(entry.player.userId);
                if (uidInfo != null) {
                    int vol = VoiceInviteManager.getUserVolume(Integer.toString(uidInfo.uid));
                    applyVolumeIcon(vol);
                    volumeSetFor = entry.player.userId;
                }
            }

            VoiceInviteManager.QualityListener statusListener = new VoiceInviteManager.QualityListener() {
                @Override
                public void onQualityChanged(int quality) {
                    // Quality 1-2 shows three green bars, 3 two yellow bars, 4-5 one red bar; 0
                    // and any other value hide the icon with alpha 0 so it keeps its space in the
                    // layout.
                    switch (quality) {
                        case 0:
                        default:
                            PartyMemberViewHolder.this.qualityIcon.setAlpha(0.0f);
                            return;
                        case 1:
                        case 2:
                            PartyMemberViewHolder.this.qualityIcon.setImageDrawable(MainApplication.getAppContext().getResources().getDrawable(R.drawable.icon_signal_3));
                            PartyMemberViewHolder.this.qualityIcon.setColorFilter(MainApplication.getAppContext().getResources().getColor(R.color.activityIndicatorGreen));
                            PartyMemberViewHolder.this.qualityIcon.setAlpha(1.0f);
                            return;
                        case 3:
                            PartyMemberViewHolder.this.qualityIcon.setImageDrawable(MainApplication.getAppContext().getResources().getDrawable(R.drawable.icon_signal_2));
                            PartyMemberViewHolder.this.qualityIcon.setColorFilter(MainApplication.getAppContext().getResources().getColor(R.color.activityIndicatorYellow));
                            PartyMemberViewHolder.this.qualityIcon.setAlpha(1.0f);
                            return;
                        case 4:
                        case 5:
                            PartyMemberViewHolder.this.qualityIcon.setImageDrawable(MainApplication.getAppContext().getResources().getDrawable(R.drawable.icon_signal_1));
                            PartyMemberViewHolder.this.qualityIcon.setColorFilter(MainApplication.getAppContext().getResources().getColor(R.color.reddish));
                            PartyMemberViewHolder.this.qualityIcon.setAlpha(1.0f);
                            return;
                    }
                }
            };

            if (isSelf) {
                // The current user is always tracked under key "active-party-0" with uid 0, while
                // other members use their voice uid; a member without a uid registers no listener.
                VoiceInviteManager.trackParticipant("active-party-" + 0, 0, statusListener);
            } else {
                UserInfo uidByAccount = VoiceEngine.getUserInfoByAccount(entry.player.userId);
                if (uidByAccount != null) {
                    VoiceInviteManager.trackParticipant("active-party-" + uidByAccount.uid, uidByAccount.uid, statusListener);
                }
            }
        }
    }

    /**
     * Receives the adapter position of a member whose volume button was tapped.
     */
    public interface PartyMemberListener {
        void onMemberSelected(int i);
    }
}
