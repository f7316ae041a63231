/*
 * Native module "RallyVoice", which exposes voice calling to JS. Most methods forward to the
 * static VoiceEngine and resolve true without inspecting any result. playEffect and preloadEffect
 * reject on a nonzero return code, and lookups reject with code "-1" when nothing is found. Other
 * methods read and set Android's voice-call and music stream volumes, manage per-user volumes
 * through VoiceInviteManager and SettingsStore, and report the current call. sendEvent lets other
 * native classes, such as MainActivity for volume keys, push events to JS.
 */
package com.calrovo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.calrovo.channel.UserPresenceManager;
import com.calrovo.services.RallyOverlayService;
import com.calrovo.utils.Analytics;
import com.calrovo.utils.SettingsStore;
import com.calrovo.voice.VoiceEngine;
import com.calrovo.voice.VoiceInviteManager;

import io.agora.rtc.models.UserInfo;

public class RallyVoiceModule extends ReactContextBaseJavaModule {
  /**
   * Static so that static sendEvent can emit; it stays null until the module is constructed, and
   * events sent before then are dropped.
   */
  private static ReactApplicationContext reactContext;
  RallyVoiceModule(ReactApplicationContext context) {
    super(context);
    reactContext = context;
  }

  @Override
  public String getName() {
    return "RallyVoice";
  }

  @ReactMethod
  public static void adjustPlaybackSignalVolume(int volume, Promise promise) {
    VoiceEngine.setPlaybackVolume(volume);
    promise.resolve(true);
  }

  @ReactMethod
  public static void adjustUserPlaybackSignalVolume(int uid, int volume, Promise promise) {
    VoiceEngine.setUserPlaybackVolume(uid, volume);
    promise.resolve(true);
  }

  /**
   * Any exception from initEngine is logged under the VOICE_MODULE tag and rejects the promise;
   * otherwise the promise resolves true.
   */
  @ReactMethod
  public static void create(String key, Promise promise) {
    try {
      Log.d("VOICE_MODULE", "Init");
      VoiceEngine.initEngine(key);
      promise.resolve(true);
    } catch (Exception e) {
      Log.d("VOICE_MODULE", "Init failed: " + e.toString());
      promise.reject("Voice Module Init Error", e);
    }
  }

  /**
   * Resets the call state and returns nothing to JS.
   */
  @ReactMethod
  public static void destroy() {
    VoiceEngine.resetCallState();
  }

  @ReactMethod
  public static void enableAudio(Promise promise) {
    VoiceEngine.enableEngineAudio();
    promise.resolve(true);
  }

  @ReactMethod
  public static void enableAudioVolumeIndication(int interval, int smooth, boolean reportVad, Promise promise) {
    VoiceEngine.enableVolumeIndication(interval, smooth, reportVad);
    promise.resolve(true);
  }

  /**
   * Resolves { uid, userAccount } when the engine knows the account, and rejects with "-1"
   * otherwise.
   */
  @ReactMethod
  public static void getUserInfoByUserAccount(String userAccount, final Promise promise) {
    UserInfo userInfo = VoiceEngine.getUserInfoByAccount(userAccount);

    if (userInfo != null) {
      WritableMap data = Arguments.createMap();
      data.putInt("uid", userInfo.uid);
      data.putString("userAccount", userInfo.userAccount);
      promise.resolve(data);
    } else {
      promise.reject("-1", "User info not found");
    }
  }

  @ReactMethod
  public static void joinChannel(String token, String channelId, String info, int uid, Promise promise) {
    VoiceEngine.joinChannel(token, channelId, info, uid);
    promise.resolve(true);
  }

  @ReactMethod
  public static void joinChannelWithUserAccount(String token, String channelName, String userAccount, Promise promise) {
    // Passes null as the fourth argument.
    VoiceEngine.joinChannelWithAccount(token, channelName, userAccount, null);
    promise.resolve(true);
  }

  @ReactMethod
  public static void leaveChannel(Promise promise) {
    // Whole minutes, truncated by integer division: 179,999 ms gives 179 s and then 2 minutes. It
    // is computed and logged before VoiceEngine.leaveChannel runs.
    long duration = ((System.currentTimeMillis() - VoiceEngine.callStartTime) / 1000) / 60;
    Analytics.logCallLeft(VoiceEngine.getChannelName(), duration, "");
    VoiceEngine.leaveChannel(null);

    // Presence subscriptions are dropped only while the activity is in the foreground; in the
    // background they stay.
    if (MainActivity.isActive) {
      UserPresenceManager.unsubscribeAll();
    }
    promise.resolve(true);
  }

  @ReactMethod
  public static void muteLocalAudioStream(boolean mute, Promise promise) {
    VoiceEngine.setMuted(mute);
    promise.resolve(true);
  }

  @ReactMethod
  public static void muteRemoteAudioStream(int uid, boolean mute, Promise promise) {
    VoiceEngine.muteRemoteUser(uid, mute);
    promise.resolve(true);
  }

  @ReactMethod
  public static void registerLocalUserAccount(String appId, String userAccount, Promise promise) {
    VoiceEngine.registerAccount(appId, userAccount);
    promise.resolve(true);
  }

  @ReactMethod
  public static void setAudioProfile(int profile, int scenario, Promise promise) {
    VoiceEngine.setAudioProfile(profile, scenario);
    promise.resolve(true);
  }

  @ReactMethod
  public static void setChannelProfile(int profile, Promise promise) {
    VoiceEngine.setChannelProfile(profile);
    promise.resolve(true);
  }

  @ReactMethod
  public static void setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker, Promise promise) {
    VoiceEngine.setDefaultSpeakerRoute(defaultToSpeaker);
    promise.resolve(true);
  }

  @ReactMethod
  public static void setEnableSpeakerphone(boolean speakerOn, Promise promise) {
    VoiceEngine.setSpeakerphoneEnabled(speakerOn);
    promise.resolve(true);
  }

  /**
   * Upper bound of the voice-call stream index, the same scale used by getCallVolume and
   * setCallVolume.
   */
  @ReactMethod
  public void getCallMaxVolume(Promise promise) {
    AudioManager audioManager = (AudioManager)(MainApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE));
    int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
    promise.resolve(maxVol);
  }

  @ReactMethod
  public void getCallVolume(Promise promise) {
    AudioManager audioManager = (AudioManager)(MainApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE));
    int currentVol = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    promise.resolve(currentVol);
  }

  /**
   * A non-null channelName means a call is active, and the method resolves a snapshot of it.
   * callStartTime is sent as a string because WritableMap has no long type. mutedUsers copies the
   * muted accounts in list order.
   */
  @ReactMethod
  public void getCurrentCall(Promise promise) {
    WritableMap data = Arguments.createMap();
    if (VoiceEngine.channelName != null) {
      data.putString("callId", VoiceEngine.channelName);
      data.putBoolean("speakerEnabled", SettingsStore.isSpeakerEnabled());
      data.putBoolean("micEnabled", VoiceEngine.isMicEnabled());
      data.putString("callStartTime", Long.toString(VoiceEngine.callStartTime));
      data.putBoolean("hasNewMessage", RallyOverlayService.userOverride);

      WritableArray mutedArray = Arguments.createArray();
      for (int i = 0; i < VoiceEngine.mutedAccounts.size(); i++) {
        mutedArray.pushString(VoiceEngine.mutedAccounts.get(i));
      }

      data.putArray("mutedUsers", mutedArray);
      promise.resolve(data);
      // Returns early so the "Not in call" rejection runs only when there is no channel.
      return;
    }

    promise.reject("-1", "Not in call");
  }

  @ReactMethod
  public void getHasEnteredCall(Promise promise) {
    promise.resolve(SettingsStore.hasEnteredCall());
  }

  @ReactMethod
  public void getHasOtherUserJoined(Promise promise) {
    promise.resolve(VoiceEngine.remoteUserJoined);
  }

  @ReactMethod
  public void getMediaMaxVolume(Promise promise) {
    AudioManager audioManager = (AudioManager)(MainApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE));
    int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    promise.resolve(maxVol);
  }

  @ReactMethod
  public void getMediaVolume(Promise promise) {
    AudioManager audioManager = (AudioManager)(MainApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE));
    int currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    promise.resolve(currentVol);
  }

  @ReactMethod
  public void getSpeakerEnabled(Promise promise) {
    promise.resolve(SettingsStore.isSpeakerEnabled());
  }

  /**
   * The uid arrives boxed, so a null from JS is passed on to VoiceEngine as null.
   */
  @ReactMethod
  public void getUserInfoByUid(Integer uid, Promise promise) {
    UserInfo userInfo = VoiceEngine.getUserInfoByUid(uid);

    if (userInfo != null) {
      WritableMap data = Arguments.createMap();
      data.putInt("uid", userInfo.uid);
      data.putString("userAccount", userInfo.userAccount);
      promise.resolve(data);
    } else {
      promise.reject("-1", "User info not found");
    }
  }

  @ReactMethod
  public void getUserVolume(String userAccount, Promise promise) {
    // setUserVolume stores the volume under the uid and saves the account's uid, so the account is
    // read through that uid.
    int uid = SettingsStore.getUid(userAccount);
    // -1 means no uid was saved for the account, so the lookup falls back to the account string.
    // For example, an account saved with uid 42 is read under "42".
    promise.resolve(VoiceInviteManager.getUserVolume(uid != -1 ? Integer.toString(uid) : userAccount));
  }

  /**
   * Opens this package's app-details settings screen. With no current activity it starts from the
   * application context, which requires FLAG_ACTIVITY_NEW_TASK.
   */
  @ReactMethod
  public void openAppSettings() {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", MainApplication.getAppContext().getPackageName(), null);
    intent.setData(uri);
    Activity activity = getReactApplicationContext().getCurrentActivity();
    if (activity != null) {
      activity.startActivity(intent);
    } else {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      MainApplication.getAppContext().startActivity(intent);
    }
  }

  @ReactMethod
  public void playEffect(
    int soundId,
    String filePath,
    int loopCount,
    double pitch,
    double pan,
    double gain,
    boolean publish,
    Promise promise
  ) {
    Integer ret = VoiceEngine.playEffect(soundId, filePath, loopCount, pitch, pan, gain, publish);
    // ret is unboxed for the comparison. 0 resolves null, and any other code rejects with that
    // code as its message, for example -2 gives "-2".
    if (ret == 0) {
      Log.d("VOICE_MODULE", "PLAY SUCCESS");
      promise.resolve(null);
    } else {
      promise.reject("-1", ret.toString());
    }
  }

  @ReactMethod
  public void preloadEffect(int soundId, String filePath, Promise promise) {
    Integer ret = VoiceEngine.preloadEffect(soundId, filePath);
    if (ret == 0) {
      Log.d("VOICE_MODULE", "PRELOAD SUCCESS");
      promise.resolve(null);
    } else {
      promise.reject("-1", ret.toString());
    }
  }

  @ReactMethod
  public void setCallVolume(int volume) {
    AudioManager audioManager = (AudioManager)(MainApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE));
    // A flags value of 0 changes the stream volume without showing the system volume UI.
    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
  }

  @ReactMethod
  public void setHasEnteredCall() {
    SettingsStore.markHasEnteredCall();
  }

  @ReactMethod
  public void setMediaVolume(int volume) {
    AudioManager audioManager = (AudioManager)(MainApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE));
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
  }

  /**
   * The id string and volume go to VoiceInviteManager, whose saved uid getUserVolume later reads
   * back.
   */
  @ReactMethod
  public void setUserVolume(String userId, int volume) {
    VoiceInviteManager.setUserVolume(userId, volume);
  }

  public static void sendEvent(String eventName, WritableMap params) {
    if (reactContext == null) {
      return;
    }

    try {
      reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, params);
    } catch (Exception exception) {}
  }

  @ReactMethod
  public void updateMemberCount(int count) {
    // Passes the member count to VoiceEngine.handleCallState and returns nothing to JS.
    VoiceEngine.handleCallState(count);
  }
}
