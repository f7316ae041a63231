/*
 * Wraps one static Agora RtcEngine and keeps the app's call state around it. initEngine creates
 * the engine and joinChannelWithAccount starts a call. The engine's callbacks then start the
 * ongoing-call foreground service and a per-minute analytics timer, and send React Native events
 * through RallyVoiceModule. leaveChannel resets local state at once and asks the engine to leave 2
 * seconds later, after which onLeaveChannel stops the service and clears participants.
 * resetCallState also destroys the engine, so initEngine must run again. All state sits in static
 * fields shared by the engine callback thread, the UI thread and the Timer thread, and most
 * wrappers do nothing, or return -1 or null, while no engine exists.
 */
package com.calrovo.voice;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.telecom.DisconnectCause;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.calrovo.BubbleOverlay;
import com.calrovo.CallInviteManager;
import com.calrovo.MainActivity;
import com.calrovo.MainApplication;
import com.calrovo.OverlayController;
import com.calrovo.RallyOverlayModule;
import com.calrovo.RallyVoiceModule;
import com.calrovo.channel.OutgoingCallManager;
import com.calrovo.channel.UserPresenceManager;
import com.calrovo.model.PartyInfo;
import com.calrovo.services.OngoingCallService;
import com.calrovo.services.OverlayLauncherService;
import com.calrovo.services.RallyOverlayService;
import com.calrovo.services.VoiceConnectionService;
import com.calrovo.utils.Analytics;
import com.calrovo.utils.SettingsStore;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceEngine {
    /**
     * Null until initEngine creates it, and null again after resetCallState destroys it; most
     * methods below check it and do nothing while it is null.
     */
    private static RtcEngine rtcEngine;
    /**
     * Analytics timer created on each join success and cancelled by leaveChannel's delayed step or
     * by resetCallState.
     */
    private static Timer callTimer;

    /**
     * Set from the engine on join success and cleared by leaveChannel, onLeaveChannel and
     * resetCallState; setMuted treats null as not being in a call.
     */
    public static String channelName;
    /**
     * Set false by initEngine and true when any remote user joins.
     */
    public static boolean remoteUserJoined;

    /**
     * Wall-clock start of the current call in milliseconds, or -1 when not in a call.
     */
    public static long callStartTime = -1;
    /**
     * Engine uid of the local user, stored on join success and used to replace uid 0 in volume
     * reports.
     */
    private static int localUid = -1;
    /**
     * Uid of the loudest speaker from the latest volume reports, kept across silent reports; -1
     * means none is known yet.
     */
    public static int activeSpeakerUid = -1;
    /**
     * Previous totalVolume, kept so that landscape turns off only after two silent reports in a
     * row.
     */
    private static int lastTotalVolume = 0;
    /**
     * Accounts with nonzero volume in the latest remote volume report, held in a synchronized list
     * because the engine callback thread clears and refills it.
     */
    public static List<String> speakerAccounts = Collections.synchronizedList(new ArrayList<>());

    /**
     * True while the local-only volume report shows a volume above 0.
     */
    public static boolean localSpeaking = false;

    /**
     * Accounts muted through muteRemoteUser; the contains checks keep each account in it at most
     * once.
     */
    public static ArrayList<String> mutedAccounts = new ArrayList<>();

    /**
     * Microphone signal level restored on unmute, leave and reset; muting sets the recording
     * volume to 0 instead of muting the stream.
     */
    private static int recordingVolume = 100;

    private static boolean micEnabled = true;

    /**
     * Turns engine events into React Native events, service intents and overlay updates, and keeps
     * the static call state in step with them.
     */
    private static final IRtcEngineEventHandler engineEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);

            // A single uid 0 entry is the local user's report, which only updates localSpeaking;
            // any other report covers remote users and rebuilds speakerAccounts from scratch.
            if(speakers.length == 1 && speakers[0].uid == 0) {
                if(speakers[0].volume > 0) {
                    localSpeaking = true;
                } else {
                    localSpeaking = false;
                }
            } else {
                speakerAccounts.clear();
            }

            WritableArray speakerArray = Arguments.createArray();

            int maxVolume = 0;
            int loudestUid = -1;
            for(int i = 0; i < speakers.length; i++) {
                WritableMap speakerMap = Arguments.createMap();
                speakerMap.putInt("uid", speakers[i].uid);
                speakerMap.putInt("volume", speakers[i].volume);
                speakerMap.putInt("vad", speakers[i].vad);
                speakerArray.pushMap(speakerMap);

                // The first entry wins when no speaker is known yet or when it has sound; a later
                // entry wins only by being louder. Example: with activeSpeakerUid -1 and entries
                // uid 5 at 0 and uid 7 at 30, uid 5 is taken first and then uid 7 replaces it at
                // 30.
                if((i == 0 && (activeSpeakerUid == -1 || speakers[i].volume > 0)) || speakers[i].volume > maxVolume) {
                    maxVolume = speakers[i].volume;
                    loudestUid = speakers[i].uid;
                }

                // Only remote speakers with sound are added, by the account the engine maps to
                // their uid; uids with no known account are skipped.
                if(speakers[i].volume > 0 && speakers[i].uid != 0) {
                    UserInfo userInfo = getUserInfoByUid(speakers[i].uid);
                    if(userInfo != null) {
                        String account = userInfo.userAccount;
                        if (account != null) {
                            speakerAccounts.add(account);
                        }
                    }
                }
            }

            // Uid 0 stands for the local user, so it is swapped for the uid stored at join.
            if(loudestUid == 0) {
                loudestUid = localUid;
            }
            // If every entry was silent after a speaker was already known, loudestUid stays -1 and
            // the last active speaker is kept.
            if(loudestUid != -1 && loudestUid != activeSpeakerUid) {
                activeSpeakerUid = loudestUid;
            }

            // Landscape turns on at once for any sound but turns off only after two reports in a
            // row at zero. Example: totals 40, 0, 0 give true, no change, false.
            if(totalVolume > 0 || (totalVolume == lastTotalVolume && totalVolume == 0)) {
                RallyOverlayService.setLandscape(totalVolume > 0);
            }
            lastTotalVolume = totalVolume;

            WritableMap output = Arguments.createMap();
            output.putArray("speakers", speakerArray);

            RallyVoiceModule.sendEvent("AudioVolumeIndication", output);
        }

        @Override
        public void onError(int err) {
            super.onError(err);
            Log.d("VOICE_MODULE", "Error");
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            Log.d("VOICE_MODULE", "Join Success uid: " + uid);

            // Runs the callback handed to joinChannelWithAccount on the UI thread.
            if(joinCallback != null) {
                UiThreadUtil.runOnUiThread(joinCallback);
            }

            Context context = MainApplication.getAppContext();
            Intent startIntent = new Intent(context, OngoingCallService.class);
            startIntent.setAction("com.calrovo.foreground_service_start");
            // From Android O a start of this service from the background must use
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(startIntent);
            } else {
                context.startService(startIntent);
            }

            playConnectSound();

            setLocalUid(uid);
            VoiceEngine.channelName = channel;

            // Marks the call start; leaveChannel and resetCallState put it back to -1.
            callStartTime = System.currentTimeMillis();

            CallInviteManager.refreshCallState();

            RallyVoiceModule.sendEvent("JoinChannelSuccess", null);

            if(!RallyOverlayModule.checkOverlayPermissionNative()) {
                RallyOverlayModule.showOverlayPermissionNotification();
            }

            // Fires at once and then every 60000 ms on the Timer's own thread, checking on each
            // tick whether to log a call minute.
            callTimer = new Timer();
            callTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    boolean isOverlay = OverlayController.running;

                    PartyInfo party = CallInviteManager.findGame(CallInviteManager.getCurrentUserId());

                    // A minute is logged only while a game is in the foreground and the current
                    // user has a party. It is logged as overlay when the overlay controller runs,
                    // as background when only the overlay service runs, and not at all otherwise.
                    if(OverlayLauncherService.isCurrentAppGame()) {
                        if(isOverlay) {
                            if(party != null) {
                                if(party.call != null) {
                                    Analytics.logCallMinutesSpent(party.partyId, party.members.size(), party.call.callId, "overlay");
                                } else {
                                    Analytics.logCallMinutesSpent(party.partyId, party.members.size(), null, "overlay");
                                }
                            }
                        } else {
                            if(RallyOverlayModule.serviceIsRunning) {
                                if(party != null) {
                                    if(party.call != null) {
                                        Analytics.logCallMinutesSpent(party.partyId, party.members.size(), party.call.callId, "background");
                                    } else {
                                        Analytics.logCallMinutesSpent(party.partyId, party.members.size(), null, "background");
                                    }
                                }
                            }
                        }
                    }
                }
            }, 0, 60000);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            Log.d("VOICE_MODULE", "Leave Success");

            // Runs the callback handed to leaveChannel on the UI thread.
            if(leaveCallback != null) {
                UiThreadUtil.runOnUiThread(leaveCallback);
            }

            Context context = MainApplication.getAppContext();
            Intent stopIntent = new Intent(context, OngoingCallService.class);
            stopIntent.setAction("com.calrovo.foreground_service_stop");
            context.stopService(stopIntent);

            RallyVoiceModule.sendEvent("LeaveChannel", null);
            OutgoingCallManager.clearOutgoingCalls();

            // Cancels a pending 15-minute call timeout so that it cannot end a later call.
            if(timeoutHandler != null) {
                Log.d("CALLTIMEOUT", "CANCEL TIMEOUT");
                timeoutHandler.removeCallbacks(callTimeoutTask);
                timeoutHandler = null;
            }

            VoiceEngine.channelName = null;

            // Ends the system telecom connection with a local disconnect cause.
            VoiceConnectionService.disconnectWithCause(DisconnectCause.LOCAL);
            RallyOverlayModule.cancelOverlayPermissionNotification();
            VoiceInviteManager.clearParticipants();
        }

        @Override
        public void onLocalUserRegistered(int uid, String userAccount) {
            super.onLocalUserRegistered(uid, userAccount);
            RallyVoiceModule.sendEvent("LocalUserRegistered", null);
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            WritableMap output = Arguments.createMap();
            output.putInt("uid", uid);
            output.putInt("txQuality", txQuality);
            output.putInt("rxQuality", rxQuality);

            RallyVoiceModule.sendEvent("NetworkQuality", output);

            // Only participants whose uid matches the reported uid get a new quality value.
            for(VoiceInviteManager.Participant p : VoiceInviteManager.participants) {
                if(p.uid == uid) {
                    int newQuality = 0;
                    // Values 1 to 5 count as usable. The result is the larger of two usable
                    // values, the single usable value, or 0. Example: tx 2 and rx 4 give 4, tx 0
                    // and rx 3 give 3, and tx 6 and rx 0 give 0.
                    boolean txGood = txQuality <= 5 && txQuality >= 1;
                    boolean rxGood = rxQuality <= 5 && rxQuality >= 1;

                    if(txGood && rxGood) {
                        newQuality = Math.max(txQuality, rxQuality);
                    } else if(txGood) {
                        newQuality = txQuality;
                    } else if(rxGood) {
                        newQuality = rxQuality;
                    }

                    // The engine calls back on its own thread and the listeners change views, so
                    // they run on the UI thread.
                    final VoiceInviteManager.QualityListener listener = p.listener;
                    final int quality = newQuality;
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onQualityChanged(quality);
                        }
                    });
                    // Stored at once on this thread, while the listener call is still queued on
                    // the UI thread.
                    p.quality = newQuality;
                }
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);

            WritableMap input = Arguments.createMap();
            input.putInt("uid", uid);

            // Restores the local mute choice for the joining uid, looked up by its decimal string;
            // muteRemoteUser also records or drops the account in mutedAccounts.
            boolean muted = VoiceInviteManager.isMutedUser(Integer.toString(uid));
            muteRemoteUser(uid, muted);

            remoteUserJoined = true;

            RallyVoiceModule.sendEvent("UserJoined", input);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);

            WritableMap input = Arguments.createMap();
            input.putInt("uid", uid);

            RallyVoiceModule.sendEvent("UserOffline", input);
            // Unmutes the stream of the departed uid with tracking off, so mutedAccounts keeps its
            // account.
            muteRemoteUserAndTrack(uid, false, false);
        }
    };

    /**
     * Set by joinChannelWithAccount and leaveChannel, and run from the join and leave callbacks.
     */
    private static Runnable joinCallback;
    private static Runnable leaveCallback;

    /**
     * Non-null only while a call timeout is pending; handleCallState sets it, and it is cleared by
     * handleCallState, onLeaveChannel and the timeout task.
     */
    private static Handler timeoutHandler;

    /**
     * Ends the call locally without waiting for the engine. It stops the service, clears
     * channelName, callStartTime and the mic state as leaveChannel does, and also resets the uid,
     * speaker and volume tracking. Last it destroys the engine, so initEngine must run before any
     * engine call works again.
     */
    public static void resetCallState() {
        Context context = MainApplication.getAppContext();

        Intent stopIntent = new Intent(context, OngoingCallService.class);
        stopIntent.setAction("com.calrovo.foreground_service_stop");
        context.stopService(stopIntent);

        VoiceEngine.channelName = null;

        callStartTime = -1;
        micEnabled = true;
        if(rtcEngine != null) {
            // Restores the microphone level while the engine still exists, before it is destroyed
            // below.
            rtcEngine.adjustRecordingSignalVolume(recordingVolume);
        }
        localUid = -1;
        activeSpeakerUid = -1;
        lastTotalVolume = 0;

        // Overlay views change on the UI thread; micEnabled is true at this point, so the muted
        // badge is hidden.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BubbleOverlay.setMutedVisible(!micEnabled);
                BubbleOverlay.setCallQualityVisible(false);
            }
        });

        if(callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }

        if(rtcEngine != null) {
            // destroy is static on RtcEngine and releases the single instance created in
            // initEngine.
            RtcEngine.destroy();
            rtcEngine = null;
        }
    }

    /**
     * This runs on the UI thread after 15 minutes with memberCount 1. Clearing timeoutHandler at
     * the end lets a later memberCount 1 start a new timeout.
     */
    private static Runnable callTimeoutTask = new Runnable() {
        @Override
        public void run() {
            RallyVoiceModule.sendEvent("CallTimeout", null);
            Log.d("CALLTIMEOUT", "ENDING CALL");

            // After leaving the party it picks one overlay outcome. If the overlay service runs, a
            // game is in front and the screen is locked, the overlay is suspended. If no game is
            // in front and no overlay controller runs, presence is cleared and the overlay is shut
            // down. If a game is in front without the overlay service or the main activity,
            // subscriptions end and presence is cleared for the game package.
            VoiceInviteManager.leaveParty(new Runnable() {
                @Override
                public void run() {
                    KeyguardManager keyguardManager = (KeyguardManager) MainApplication.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
                    if(RallyOverlayModule.serviceIsRunning && OverlayLauncherService.isCurrentAppGame() && keyguardManager.isKeyguardLocked()) {
                        RallyOverlayService.setSuspendedForScreen(true);
                    } else if(!OverlayLauncherService.isCurrentAppGame() && !OverlayController.running) {
                        RallyOverlayModule.setPresence(false, null);
                        if(RallyOverlayModule.serviceIsRunning) {
                            RallyOverlayModule.stopOverlayServiceNative(MainApplication.getAppContext());
                        } else {
                            UserPresenceManager.unsubscribeAll();
                        }
                    } else if(!RallyOverlayModule.serviceIsRunning && OverlayLauncherService.isCurrentAppGame() && !MainActivity.isActive) {
                        UserPresenceManager.unsubscribeAll();
                        RallyOverlayModule.setPresence(false, OverlayLauncherService.getCurrentPackage());
                    }
                }
            });

            timeoutHandler = null;
        }
    };

    // region METHODS
    public static String getChannelName() {
        return VoiceEngine.channelName;
    }
    public static boolean isMicEnabled() {
        return micEnabled;
    }
    public static void enableEngineAudio() {
        if(rtcEngine != null) {
            rtcEngine.enableAudio();
        }
    }
    public static void playConnectSound() {
        if(rtcEngine != null) {
            // Plays sound id 1, preloaded by initEngine, with loopCount 0, pitch 1.0, pan 0.0,
            // gain 30.0 and publish true, in the order of playEffect's parameters below.
            rtcEngine.getAudioEffectManager().playEffect(1, "/assets/connect.mp3", 0, 1.0, 0.0, 30.0, true);
        }
    }
    public static void playDisconnectSound() {
        if(rtcEngine != null) {
            // Same settings as the connect sound, with sound id 2.
            rtcEngine.getAudioEffectManager().playEffect(2, "/assets/disconnect.mp3", 0, 1.0, 0.0, 30.0, true);
        }
    }
    public static void setPlaybackVolume(int volume) {
        if(VoiceEngine.rtcEngine != null) {
            VoiceEngine.rtcEngine.adjustPlaybackSignalVolume(volume);
        }
    }
    public static void setSpeakerphoneEnabled(boolean enabled) {
        if(VoiceEngine.rtcEngine != null) {
            VoiceEngine.rtcEngine.setEnableSpeakerphone(enabled);
        }

        // The choice is saved in SettingsStore even when no engine exists.
        SettingsStore.setSpeakerEnabled(enabled);
    }

    // memberCount 1 starts the call timeout, higher counts cancel it
    public static void handleCallState(int memberCount) {
        // Runs on the UI thread, so new Handler() binds to the main looper. A count of 0 or less
        // changes nothing, and a repeated count of 1 keeps the first timeout.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(memberCount == 1) {
                    if(VoiceEngine.timeoutHandler == null) {
                        Log.d("CALLTIMEOUT", "START TIMEOUT");
                        VoiceEngine.timeoutHandler = new Handler();
                        VoiceEngine.timeoutHandler.postDelayed(VoiceEngine.callTimeoutTask, 15 * 60 * 1000);
                    }
                } else if(memberCount > 1) {
                    if(VoiceEngine.timeoutHandler != null) {
                        Log.d("CALLTIMEOUT", "CANCEL TIMEOUT");
                        VoiceEngine.timeoutHandler.removeCallbacks(VoiceEngine.callTimeoutTask);
                        VoiceEngine.timeoutHandler = null;
                    }
                }
            }
        });
    }

    public static void setLocalUid(int localUid) {
        VoiceEngine.localUid = localUid;
    }

    public static void setDefaultSpeakerRoute(boolean enabled) {
        if(VoiceEngine.rtcEngine != null) {
            VoiceEngine.rtcEngine.setDefaultAudioRoutetoSpeakerphone(enabled);
        }
    }

    /**
     * Creates the engine with the app id and this class's event handler, then applies the
     * communication profile and preloads the two sounds as ids 1 and 2. If create throws, the
     * error is only logged and the later steps do nothing behind their null checks.
     */
    public static void initEngine(String appID) {
        try {
            Log.d("VOICE_MODULE", "Init");
            VoiceEngine.rtcEngine = io.agora.rtc.RtcEngine.create(MainApplication.getAppContext(), appID, engineEventHandler);
        } catch (Exception e) {
            Log.d("VOICE_MODULE", "Init failed: " + e.toString());
        }

        // Reset on each init, even when creation failed.
        remoteUserJoined = false;

        setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
        setAudioProfile(Constants.AUDIO_PROFILE_DEFAULT, Constants.AUDIO_SCENARIO_DEFAULT);

        preloadEffect(1, "/assets/connect.mp3");
        preloadEffect(2, "/assets/disconnect.mp3");
    }

    public static void setChannelProfile(int profile) {
        if(VoiceEngine.rtcEngine != null) {
            VoiceEngine.rtcEngine.setChannelProfile(profile);
        }
    }
    public static void setAudioProfile(int profile, int scenario) {
        if(VoiceEngine.rtcEngine != null) {
            VoiceEngine.rtcEngine.setAudioProfile(profile, scenario);
        }
    }

    /**
     * Asks the engine first; on a nonzero result it falls back to a uid saved in SettingsStore,
     * where -1 means none is saved. Without an engine it returns null even when a uid is saved.
     */
    public static UserInfo getUserInfoByAccount(String userAccount) {
        if(VoiceEngine.rtcEngine != null) {
            UserInfo userInfo = new UserInfo();
            int result = VoiceEngine.rtcEngine.getUserInfoByUserAccount(userAccount, userInfo);
            if (result == 0) {
                return userInfo;
            } else {
                //get info from store if local error
                int savedUid = SettingsStore.getUid(userAccount);
                if (savedUid != -1) {
                    userInfo.userAccount = userAccount;
                    userInfo.uid = savedUid;
                    return userInfo;
                }
            }
        }
        return null;
    }

    public static void registerAccount(String appId, String userAccount) {
        if(VoiceEngine.rtcEngine != null) {
            VoiceEngine.rtcEngine.registerLocalUserAccount(appId, userAccount);
        }
    }
    public static void joinChannel(String accessToken, String voiceChannelName, String optionalInfo, int optionalUid) {
        if(VoiceEngine.rtcEngine != null) {
            VoiceEngine.rtcEngine.joinChannel(accessToken, voiceChannelName, optionalInfo, optionalUid);
        }
    }
    /**
     * Stores the callback for onJoinChannelSuccess, starts the join and records the channel name
     * as CallInviteManager's current user id. Without an engine nothing is stored and the callback
     * never runs.
     */
    public static void joinChannelWithAccount(String accessToken, String voiceChannelName, String userAccount, Runnable callback) {
        if(VoiceEngine.rtcEngine != null) {
            joinCallback = callback;

            VoiceEngine.rtcEngine.joinChannelWithUserAccount(accessToken, voiceChannelName, userAccount);
            CallInviteManager.setCurrentUserId(voiceChannelName);

            BubbleOverlay.registerCallListener();
        }
    }

    /**
     * Resets local call state at once and asks the engine to leave 2000 ms later, after the
     * disconnect sound has started; onLeaveChannel then does the teardown and runs leaveCallback.
     */
    public static void leaveChannel(Runnable callback) {
        leaveCallback = callback;

        playDisconnectSound();
        CallInviteManager.setCurrentUserId(null);
        channelName = null;
        callStartTime = -1;
        micEnabled = true;
        if(rtcEngine != null) {
            rtcEngine.adjustRecordingSignalVolume(recordingVolume);
        }

        BubbleOverlay.setMutedVisible(!micEnabled);

        // new Handler() uses the calling thread's looper, so this method must be called from a
        // thread that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callTimer != null) {
                    callTimer.cancel();
                    callTimer = null;
                }

                if (VoiceEngine.rtcEngine != null) {
                    VoiceEngine.rtcEngine.leaveChannel();
                }
            }
        }, 2000);
    }

    /**
     * Mutes by setting the recording level to 0 and unmutes by restoring recordingVolume, then
     * updates the bubble, the overlay status and React Native. Without an engine nothing changes,
     * micEnabled included.
     */
    public static void setMuted(boolean muted) {
        if(VoiceEngine.rtcEngine != null) {
            VoiceEngine.rtcEngine.adjustRecordingSignalVolume(muted ? 0 : recordingVolume);
            micEnabled = !muted;

            BubbleOverlay.setMutedVisible(!micEnabled);

            Context context = MainApplication.getAppContext();

            Intent serviceIntent = new Intent(context, OngoingCallService.class);
            if(muted) {
                serviceIntent.setAction("com.calrovo.foreground_service_update_mute");
                OverlayController.setStatusEnabled(true);
                WritableMap putData = Arguments.createMap();
                putData.putBoolean("muted", true);
                RallyVoiceModule.sendEvent("UpdateMuteStatus", putData);
            } else {
                serviceIntent.setAction("com.calrovo.foreground_service_update_unmute");
                OverlayController.setStatusEnabled(false);
                WritableMap putData = Arguments.createMap();
                putData.putBoolean("muted", false);
                RallyVoiceModule.sendEvent("UpdateMuteStatus", putData);
            }

            // While in a call, this sends the mute or unmute action to the ongoing-call service,
            // which must be started as a foreground service on Android O and above. Out of a call
            // that service has no notification to update.
            if (channelName == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }
    public static void setUserPlaybackVolume(int uid, int volume) {
        if(VoiceEngine.rtcEngine != null) {
            VoiceEngine.rtcEngine.adjustUserPlaybackSignalVolume(uid, volume);
        }
    }
    public static void muteRemoteUser(int uid, boolean mute) {
        muteRemoteUserAndTrack(uid, mute, true);
    }
    /**
     * The engine stream is muted or unmuted in every case. With track set, mutedAccounts changes
     * only when the uid maps to an account: it adds the account only if absent and removes it only
     * if present.
     */
    public static void muteRemoteUserAndTrack(int uid, boolean mute, boolean track) {
        if(VoiceEngine.rtcEngine != null) {
            VoiceEngine.rtcEngine.muteRemoteAudioStream(uid, mute);
            if(track) {
                UserInfo userInfo = getUserInfoByUid(uid);
                if (userInfo != null) {
                    String account = userInfo.userAccount;
                    if (account != null) {
                        if (mute && !mutedAccounts.contains(account)) {
                            mutedAccounts.add(userInfo.userAccount);
                        } else if (!mute && mutedAccounts.contains(userInfo.userAccount)) {
                            mutedAccounts.remove(userInfo.userAccount);
                        }
                    }
                }
            }
        }
    }
    public static void enableVolumeIndication(int interval, int smooth, boolean report_vad) {
        if(VoiceEngine.rtcEngine != null) {
            VoiceEngine.rtcEngine.enableAudioVolumeIndication(interval, smooth, report_vad);
        }
    }
    /**
     * Returns the engine's result, or -1 when no engine exists.
     */
    public static int preloadEffect(int soundId, String filePath) {
        if(VoiceEngine.rtcEngine != null) {
            return VoiceEngine.rtcEngine.getAudioEffectManager().preloadEffect(soundId, filePath);
        }
        return -1;
    }
    /**
     * Returns the engine's result, or -1 when no engine exists.
     */
    public static int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish) {
        if(VoiceEngine.rtcEngine != null) {
            return VoiceEngine.rtcEngine.getAudioEffectManager().playEffect(soundId, filePath, loopCount, pitch, pan, gain, publish);
        }
        return -1;
    }
    // endregion

    //region HELPERS
    public static UserInfo getUserInfoByUid(Integer uid) {
        if(VoiceEngine.rtcEngine != null) {
            UserInfo userInfo = new UserInfo();
            int result = VoiceEngine.rtcEngine.getUserInfoByUid(uid, userInfo);
            if(result == 0) {
                return userInfo;
            }
        }
        return null;
    }
    //endregion
}
