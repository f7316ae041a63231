// Stand-in for io.agora.rtc.RtcEngine (Agora RTC SDK 3.x): the voice device and the service behind it, without audio.
package io.agora.rtc;

import android.content.Context;
import android.util.Log;

import io.agora.rtc.models.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * One engine at a time, as in the SDK. It keeps the device's state in public fields a run or test
 * can read, and calls the handler back on one worker thread, as the SDK does. The service's side
 * (uids given to accounts, the remote members of each channel) is static; the simulate* calls let a
 * run or test act for the remote members, and awaitCallbacks() waits for the callbacks queued so far.
 * No app id or token is checked.
 */
public class RtcEngine {
    private static final String TAG = "RtcEngine";

    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "agora-callbacks");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicInteger nextUid = new AtomicInteger(1001);
    private static final Map<String, Integer> accountUids = new ConcurrentHashMap<>();
    private static final Map<String, Set<Integer>> channelMembers = new ConcurrentHashMap<>();
    private static final Map<Integer, Integer> speakingVolumes = new ConcurrentHashMap<>();
    private static volatile RtcEngine engine;

    private final IRtcEngineEventHandler handler;
    private ScheduledFuture<?> volumeReports;
    private long joinedAt;

    public volatile String channel;
    public volatile int localUid;
    public volatile boolean audioEnabled;
    public volatile boolean speakerphone;
    public volatile boolean defaultRouteToSpeakerphone;
    public volatile int channelProfile;
    public volatile int audioProfile;
    public volatile int audioScenario;
    public volatile int playbackVolume = 100;
    public volatile int recordingVolume = 100;
    public volatile int volumeIndicationInterval;
    public volatile boolean reportVad;
    public final Map<Integer, Integer> userPlaybackVolumes = new ConcurrentHashMap<>();
    public final Set<Integer> mutedRemoteUids = ConcurrentHashMap.newKeySet();
    public final Map<Integer, String> preloadedEffects = new ConcurrentHashMap<>();
    public final List<Integer> playedEffects = new CopyOnWriteArrayList<>();

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (engine == null) {
            engine = new RtcEngine(handler);
        }
        return engine;
    }

    public static synchronized void destroy() {
        RtcEngine old = engine;
        engine = null;
        if (old != null && old.volumeReports != null) {
            old.volumeReports.cancel(false);
        }
    }

    /** The live engine, or null; for a run or test that reads the device's state. */
    public static RtcEngine current() {
        return engine;
    }

    public int enableAudio() {
        audioEnabled = true;
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        playbackVolume = volume;
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        recordingVolume = volume;
        return 0;
    }

    public int adjustUserPlaybackSignalVolume(int uid, int volume) {
        userPlaybackVolumes.put(uid, volume);
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        defaultRouteToSpeakerphone = defaultToSpeaker;
        return 0;
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        audioProfile = profile;
        audioScenario = scenario;
        return 0;
    }

    public int registerLocalUserAccount(String appId, String userAccount) {
        int uid = uidOf(userAccount);
        post(h -> h.onLocalUserRegistered(uid, userAccount));
        return 0;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        return join(channelName, optionalUid != 0 ? optionalUid : nextUid.getAndIncrement());
    }

    public int joinChannelWithUserAccount(String token, String channelName, String userAccount) {
        int uid = uidOf(userAccount);
        post(h -> h.onLocalUserRegistered(uid, userAccount));
        return join(channelName, uid);
    }

    private synchronized int join(String channelName, int uid) {
        if (channel != null) {
            return -17; // ERR_JOIN_CHANNEL_REJECTED: already in a channel
        }
        Log.d(TAG, "join " + channelName + " as " + uid);
        channel = channelName;
        localUid = uid;
        joinedAt = System.currentTimeMillis();
        post(h -> h.onJoinChannelSuccess(channelName, uid, 0));
        for (int member : members(channelName)) {
            post(h -> h.onUserJoined(member, 0));
        }
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel != null) {
            Log.d(TAG, "leave " + channel);
            channel = null;
            post(h -> h.onLeaveChannel(new IRtcEngineEventHandler.RtcStats()));
        }
        return 0;
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        if (muted) {
            mutedRemoteUids.add(uid);
        } else {
            mutedRemoteUids.remove(uid);
        }
        return 0;
    }

    /** While in a channel, reports every interval ms the local level (uid 0), then the audible remote members. */
    public synchronized int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        volumeIndicationInterval = interval;
        this.reportVad = reportVad;
        if (volumeReports != null) {
            volumeReports.cancel(false);
            volumeReports = null;
        }
        if (interval > 0) {
            volumeReports = worker.scheduleAtFixedRate(() -> logFailure(this::reportVolumes), interval, interval, TimeUnit.MILLISECONDS);
        }
        return 0;
    }

    private void reportVolumes() {
        String ch = channel;
        if (engine != this || ch == null) {
            return;
        }
        IRtcEngineEventHandler.AudioVolumeInfo local = volumeInfo(0, recordingVolume == 0 ? 0 : speakingVolumes.getOrDefault(0, 0));
        local.vad = reportVad && local.volume > 0 ? 1 : 0;
        handler.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[] {local}, local.volume);

        List<IRtcEngineEventHandler.AudioVolumeInfo> remote = new ArrayList<>();
        int total = 0;
        for (int member : members(ch)) {
            int volume = mutedRemoteUids.contains(member) ? 0 : speakingVolumes.getOrDefault(member, 0);
            if (volume > 0) {
                remote.add(volumeInfo(member, volume));
                total += volume;
            }
        }
        if (!members(ch).isEmpty()) {
            remote.sort((p, q) -> q.volume - p.volume);
            List<IRtcEngineEventHandler.AudioVolumeInfo> loudest = remote.subList(0, Math.min(3, remote.size()));
            handler.onAudioVolumeIndication(loudest.toArray(new IRtcEngineEventHandler.AudioVolumeInfo[0]), Math.min(255, total));
        }
    }

    private static IRtcEngineEventHandler.AudioVolumeInfo volumeInfo(int uid, int volume) {
        IRtcEngineEventHandler.AudioVolumeInfo info = new IRtcEngineEventHandler.AudioVolumeInfo();
        info.uid = uid;
        info.volume = volume;
        return info;
    }

    public int getUserInfoByUserAccount(String userAccount, UserInfo userInfo) {
        Integer uid = userAccount == null ? null : accountUids.get(userAccount);
        if (uid == null) {
            return -2;
        }
        userInfo.uid = uid;
        userInfo.userAccount = userAccount;
        return 0;
    }

    public int getUserInfoByUid(int uid, UserInfo userInfo) {
        for (Map.Entry<String, Integer> entry : accountUids.entrySet()) {
            if (entry.getValue() == uid) {
                userInfo.uid = uid;
                userInfo.userAccount = entry.getKey();
                return 0;
            }
        }
        return -2;
    }

    public IAudioEffectManager getAudioEffectManager() {
        return new IAudioEffectManager() {
            @Override
            public int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish) {
                Log.d(TAG, "play effect " + soundId + " " + filePath);
                playedEffects.add(soundId);
                return 0;
            }

            @Override
            public int preloadEffect(int soundId, String filePath) {
                preloadedEffects.put(soundId, filePath);
                return 0;
            }
        };
    }

    private void post(Consumer<IRtcEngineEventHandler> callback) {
        worker.execute(() -> logFailure(() -> {
            if (engine == this) {
                callback.accept(handler);
            }
        }));
    }

    // The executor would swallow what a callback throws; the log shows it.
    private static void logFailure(Runnable callback) {
        try {
            callback.run();
        } catch (RuntimeException | Error e) {
            Log.e(TAG, "callback failed", e);
        }
    }

    private static int uidOf(String userAccount) {
        return accountUids.computeIfAbsent(userAccount, account -> nextUid.getAndIncrement());
    }

    private static Set<Integer> members(String channelName) {
        return channelMembers.computeIfAbsent(channelName, name -> ConcurrentHashMap.newKeySet());
    }

    private static int elapsed(RtcEngine e) {
        return (int) (System.currentTimeMillis() - e.joinedAt);
    }

    // The service's side, for a run or test.

    /** A remote member with this account joins the channel; returns the uid the service gave the account. */
    public static int simulateUserJoined(String channelName, String userAccount) {
        int uid = uidOf(userAccount);
        RtcEngine e = engine;
        if (members(channelName).add(uid) && e != null && channelName.equals(e.channel)) {
            e.post(h -> h.onUserJoined(uid, elapsed(e)));
        }
        return uid;
    }

    /** The remote member with this account leaves the channel (reason 0 quit, 1 dropped). */
    public static void simulateUserOffline(String channelName, String userAccount, int reason) {
        int uid = uidOf(userAccount);
        RtcEngine e = engine;
        if (members(channelName).remove(uid) && e != null && channelName.equals(e.channel)) {
            e.post(h -> h.onUserOffline(uid, reason));
        }
    }

    /** How loud the user with this uid speaks from now on (0..255); uid 0 is the local microphone. */
    public static void simulateSpeaking(int uid, int volume) {
        speakingVolumes.put(uid, volume);
    }

    /** One network quality report for a user in the channel (uid 0 is the local user; 1 best .. 6 down). */
    public static void simulateNetworkQuality(int uid, int txQuality, int rxQuality) {
        RtcEngine e = engine;
        if (e != null && e.channel != null) {
            e.post(h -> h.onNetworkQuality(uid, txQuality, rxQuality));
        }
    }

    /** An error reported by the SDK. */
    public static void simulateError(int err) {
        RtcEngine e = engine;
        if (e != null) {
            e.post(h -> h.onError(err));
        }
    }

    /** Waits until every callback queued so far has run. */
    public static void awaitCallbacks() throws Exception {
        worker.submit(() -> { }).get(10, TimeUnit.SECONDS);
    }
}
