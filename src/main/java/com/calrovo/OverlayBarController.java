/*
 * Builds and manages a floating call-control bar drawn over other apps through the WindowManager,
 * with mic, speaker and end-call buttons and an audio-output indicator. The constructor registers
 * an audio-route receiver, then setupBar inflates a portrait or landscape layout for the current
 * rotation, binds the views into fields, wires click handlers to VoiceEngine, SettingsStore and
 * VoiceInviteManager, and adds the view as an overlay window that starts hidden. showControlBar
 * and fadeOutBar later toggle the bar with a short alpha animation, and rebuildBar replaces the
 * window after rotation. The view fields are shared by the click handlers and the receiver, so
 * they stay null until setupBar binds them, and destroyBar unregisters the receiver and removes
 * the window.
 */
package com.calrovo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.calrovo.services.RallyOverlayService;
import com.calrovo.utils.Analytics;
import com.calrovo.utils.SettingsStore;
import com.calrovo.voice.VoiceEngine;
import com.calrovo.voice.VoiceInviteManager;

import gg.rallychat.rally.gamer.voice.chat.R;

import java.util.HashMap;
import java.util.Map;

public class OverlayBarController {
    private Context context;
    private WindowManager windowManager;
    /**
     * A single receiver instance is registered under several broadcast actions; keeping it in a
     * field lets registerBluetoothReceiver skip a second registration and lets destroyBar
     * unregister it.
     */
    private BroadcastReceiver bluetoothReceiver;

    /**
     * Root of the overlay window; replaced by each setupBar call and set to null by destroyBar,
     * which is why most public methods check it first.
     */
    private View bar;
    private View controlBar;
    private View micButton;
    private View micOnIcon;
    private View micOffIcon;
    private View speakerContainer;
    private View speakerButton;
    private View speakerOnIcon;
    private View speakerOffIcon;
    private View headphoneIcon;
    private View endCallButton;
    private View audioIndicator;
    private CircularProgressIndicator loadingIndicator;

    private ImageView bubbleIcon;
    private ImageView endCallIcon;

    /**
     * Static, so every instance writes it; each constructor reads the same platform
     * short-animation time, and all fades in this class use it.
     */
    private static int shortAnimDuration;

    public OverlayBarController(Context context, WindowManager windowManager) {
        this.context = context;
        this.windowManager = windowManager;

        shortAnimDuration = this.context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Register headset / bluetooth listener
        registerBluetoothReceiver(context);

        // The receiver is registered before the views are bound; its handler null-checks every
        // view it touches, which also covers a setupBar that failed before binding.
        setupBar();

        // The bar starts GONE even though it was added to the window; showControlBar makes it
        // visible. bar is still null when setupBar failed before inflating.
        if(bar != null) {
            bar.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the layout for the current rotation, binds every view field, installs listeners,
     * sets the speaker or headphone state from current routes and adds the bar as an overlay
     * window. A bad window token clears presence and stops the overlay service; a
     * NullPointerException is swallowed and leaves the window unadded.
     */
    private void setupBar() {
        // Try to add the view
        try {
            // Get orientation
            int orientation = windowManager.getDefaultDisplay().getOrientation();

            // ROTATION_180 matches neither branch and leaves bar unchanged; on the first call it
            // is null, so the lookups below throw into the NullPointerException catch.
            if (orientation == Surface.ROTATION_0) {
                // Portrait orientation, display the bottom bar
                bar = LayoutInflater.from(context).inflate(R.layout.overlay_bar_port, null);
            } else if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
                // Landscape orientation, display side bar
                bar = LayoutInflater.from(context).inflate(R.layout.overlay_bar, null);
            }

            // Both layouts need every id looked up here; a missing button id throws at its
            // setOnClickListener, lands in the NullPointerException catch and skips addView.
            controlBar = bar.findViewById(R.id.control_bar);
            micButton = bar.findViewById(R.id.mic_button);
            micOnIcon = bar.findViewById(R.id.mic_on_icon);
            micOffIcon = bar.findViewById(R.id.mic_off_icon);
            speakerContainer = bar.findViewById(R.id.speaker_button_container);
            speakerButton = bar.findViewById(R.id.speaker_button);
            speakerOnIcon = bar.findViewById(R.id.speaker_on_icon);
            speakerOffIcon = bar.findViewById(R.id.speaker_off_icon);
            headphoneIcon = bar.findViewById(R.id.headphone_icon);
            endCallButton = bar.findViewById(R.id.end_call_button);
            audioIndicator = bar.findViewById(R.id.overlay_audio_indicator);
            bubbleIcon = bar.findViewById(R.id.overlay_bubble_expanded);
            loadingIndicator = bar.findViewById(R.id.loading_indicator);
            endCallIcon = bar.findViewById(R.id.end_call_icon);

            // Hide the control bar if we are not in a call
            if(VoiceEngine.channelName == null) hideControlBar();
            else refreshMicIcons();

            // mic button listener
            micButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("VOICE_MODULE", "Clicked Mic Button");
                    // The mic state is read before muting, so a tap while enabled calls
                    // setMuted(true) and shows the off icon, and a tap while muted unmutes and
                    // shows the on icon. Icons swap by alpha, so both stay laid out in the same
                    // spot.
                    boolean micEnabled = VoiceEngine.isMicEnabled();

                    // mute the mic
                    VoiceEngine.setMuted(micEnabled);

                    // update control center buttons
                    if (micEnabled) {
                        micOnIcon.setAlpha(0f);
                        micOffIcon.setAlpha(1f);
                    } else {
                        micOnIcon.setAlpha(1f);
                        micOffIcon.setAlpha(0f);
                    }
                }
            });

            // speaker enable/disable
            speakerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The target state is the inverse of the stored setting: stored false gives
                    // speakerPhoneOn true, which shows the on icon and then enables speakerphone.
                    boolean speakerPhoneOn = !SettingsStore.isSpeakerEnabled();

                    // animation to swap buttons
                    if (!speakerPhoneOn) {
                        speakerOnIcon.setAlpha(0f);
                        speakerOffIcon.setAlpha(1f);
                    } else {
                        speakerOffIcon.setAlpha(0f);
                        speakerOnIcon.setAlpha(1f);
                    }

                    // toggle speakerphone
                    VoiceEngine.setSpeakerphoneEnabled(speakerPhoneOn);
                }
            });

            // end call button
            endCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button stays disabled with the spinner showing until the leaveParty
                    // callback restores it, which blocks repeated taps.
                    endCallButton.setEnabled(false);
                    loadingIndicator.setVisibility(View.VISIBLE);
                    endCallIcon.setVisibility(View.GONE);
                    // get duration
                    long now = System.currentTimeMillis();
                    // Integer division truncates: 150000 ms in the call gives 150 s and then 2
                    // minutes, and anything under 60000 ms logs 0.
                    long minutesInCall = (now - VoiceEngine.callStartTime) / 1000L / 60L;

                    // Logged before leaveParty is called.
                    Analytics.logCallLeft(VoiceEngine.getChannelName(), minutesInCall, "overlay");

                    // The callback undoes the three changes made above, leaving the button ready
                    // for a later call.
                    VoiceInviteManager.leaveParty(new Runnable() {
                        @Override
                        public void run() {
                            loadingIndicator.setVisibility(View.GONE);
                            endCallIcon.setVisibility(View.VISIBLE);
                            endCallButton.setEnabled(true);
                        }
                    });
                }
            });

            // A tap anywhere on the bar outside the control bar calls the overlay service's
            // onHomePressed.
            bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RallyOverlayService.onHomePressed();
                }
            });

            // Consume clicks on the control bar so they don't reach the bar
            controlBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            // Both keys are always present because getAudioRoutes seeds them with false, so the
            // Boolean unboxing in the condition below never meets a missing key.
            final Map<String, Boolean> audioMap = getAudioRoutes(context);

            // Any headset route (wired, USB or Bluetooth) hides the speaker toggle and shows a
            // headphone icon instead; otherwise the speaker icons mirror the stored setting. The
            // receiver repeats this same logic when routes change.
            if (audioMap.get("bluetooth") || audioMap.get("audioJack")) {
                speakerContainer.setVisibility(View.GONE);
                headphoneIcon.setVisibility(View.VISIBLE);
            } else {
                if (SettingsStore.isSpeakerEnabled()) {
                    speakerOffIcon.setAlpha(0f);
                    speakerOnIcon.setAlpha(1f);
                } else {
                    speakerOnIcon.setAlpha(0f);
                    speakerOffIcon.setAlpha(1f);
                }

                headphoneIcon.setVisibility(View.GONE);
                speakerContainer.setVisibility(View.VISIBLE);
            }

            // Overlay layout params
            int LAYOUT_FLAG;
            // TYPE_APPLICATION_OVERLAY is required for overlay windows from API 26 on; older
            // releases use TYPE_SYSTEM_ALERT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }

            DisplayMetrics display = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(display);

            int yOffset;
            int height;
            if (orientation == Surface.ROTATION_0) {
                // In portrait, BOTTOM gravity makes y count up from the bottom edge, so the bar
                // sits 8dp above a block as tall as the screen width, which is the square the
                // dashboard occupies. For example, width 1080 px at density 2.75 gives 1080 + 22 =
                // 1102 px.
                yOffset = display.widthPixels + (int)(8 * display.density);
                height = WindowManager.LayoutParams.WRAP_CONTENT;
            } else {
                // In landscape the bar is a fixed 227dp tall and sits 20dp below the top with TOP
                // gravity. At density 3 that is 681 px tall and 60 px down, with the (int) casts
                // truncating.
                height = (int)(227 * display.density);
                yOffset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, display);
            }

            // The arguments are width, height, x, y, type, flags and format; x is 0, so the bar
            // hugs the left edge. FLAG_NOT_FOCUSABLE keeps key input going to the app underneath,
            // while touches on the bar still reach it.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    height,
                    0,
                    yOffset,
                    LAYOUT_FLAG,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );

            if (orientation == Surface.ROTATION_0) {
                layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            } else {
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            }
            // This is the last step, so a failure here leaves all views bound and listeners set
            // but no window on screen.
            windowManager.addView(bar, layoutParams);
        } catch (WindowManager.BadTokenException exception) {
            // overlay elements fail to add, bad window token, the overlay must have broken and we should reset the state and close the service
            RallyOverlayModule.setPresence(false, null);
            RallyOverlayModule.stopOverlayServiceNative();
        } catch (NullPointerException exception) {
            // no layout was inflated for this orientation
        }
    }

    /**
     * Hides only the inner control bar; the outer bar window keeps its visibility.
     */
    public void hideControlBar() {
        if (controlBar != null) controlBar.setVisibility(View.GONE);
    }

    /**
     * Refreshes the mic icons only while in a channel, which also shows the control bar, then
     * fades the whole bar in. setListener(null) drops the end listener left by fadeOutBar; the
     * view's animator keeps a listener across animations, so without clearing it this fade-in
     * would end by setting the bar GONE.
     */
    public void showControlBar() {
        if (bar != null) {
            if (VoiceEngine.getChannelName() != null) refreshMicIcons();
            bar.setVisibility(View.VISIBLE);
            bar.animate().alpha(1.0f)
                    .setDuration(shortAnimDuration)
                    .setListener(null);
        }
    }

    /**
     * Syncs the icons from VoiceEngine.isMicEnabled and shows the control bar; setupBar calls it
     * when a channel is already set. Does nothing before the control bar is bound.
     */
    public void refreshMicIcons() {
        if (controlBar != null) {
            boolean micEnabled = VoiceEngine.isMicEnabled();

            if (micEnabled) {
                micOnIcon.setAlpha(1f);
                micOffIcon.setAlpha(0f);
            } else {
                micOnIcon.setAlpha(0f);
                micOffIcon.setAlpha(1f);
            }

            controlBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades alpha to 0, then sets GONE in the end callback so the invisible bar stops taking
     * touches. The null check there covers destroyBar running during the fade.
     */
    public void fadeOutBar() {
        if (bar != null) {
            bar.animate().alpha(0f)
                    .setDuration(shortAnimDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (bar != null) bar.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Shows or hides the indicator through alpha only, so its layout space is kept either way.
     */
    public void setAudioIndicatorActive(boolean active) {
        if (audioIndicator != null) {
            if (active) audioIndicator.setAlpha(1f);
            else audioIndicator.setAlpha(0f);
        }
    }

    /**
     * Returns a map with exactly the keys audioJack and bluetooth, each true when such an output
     * is present. Below API 23 it asks the deprecated AudioManager flags; from API 23 it scans
     * output devices, where one match sets the key and nothing resets it to false.
     */
    private static Map<String, Boolean> getAudioRoutes(Context context) {
        Map<String, Boolean> audioMap = new HashMap<>();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        audioMap.put("audioJack", false);
        audioMap.put("bluetooth", false);

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            // deprecated way under Android Marshmallow

            // wired headset
            if (audioManager.isWiredHeadsetOn()) {
                audioMap.put("audioJack", true);
            } else {
                audioMap.put("audioJack", false);
            }

            if (audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn()) audioMap.put("bluetooth",true);
            else audioMap.put("bluetooth",false);
        } else {
            // Wired headphones, wired headsets and USB headsets all count as audioJack, and A2DP
            // and SCO devices count as bluetooth. A device list holding both kinds sets both keys.
            final AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

            for (AudioDeviceInfo deviceInfo : audioDevices) {
                if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || deviceInfo.getType() == AudioDeviceInfo.TYPE_USB_HEADSET) {
                    audioMap.put("audioJack", true);
                }
                if (deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    audioMap.put("bluetooth", true);
                }
            }
        }

        return audioMap;
    }

    /**
     * A non-null url is loaded by Picasso, cropped to a circle by CircleTransform and scaled to
     * the view's size; null restores the default drawable. Does nothing if the bar never bound its
     * views.
     */
    public void setBubbleAvatar(String url) {
        if (bubbleIcon != null) {
            if (url != null) {
                com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get().load(url);
                request.transform(new CircleTransform());
                request.fit();
                request.into(bubbleIcon);
            } else {
                bubbleIcon.setImageResource(R.drawable.overlay_bubble_expanded);
            }
        }
    }

    /**
     * Unlike refreshMicIcons, this takes the state from the caller and neither checks for unbound
     * views nor changes the control bar's visibility; it needs setupBar to have bound the icons.
     */
    public void setMicMuted(boolean micMuted) {
        if (micMuted) {
            micOnIcon.setAlpha(0f);
            micOffIcon.setAlpha(1f);
        } else {
            micOnIcon.setAlpha(1f);
            micOffIcon.setAlpha(0f);
        }
    }

    /**
     * Registers one receiver for headset-plug and Bluetooth broadcasts that recomputes routes on
     * each broadcast and swaps between the speaker toggle and the headphone icon. The early return
     * keeps a second call from registering again.
     */
    private void registerBluetoothReceiver(Context ctx) {
        if (bluetoothReceiver != null) return;

        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                final Map<String, Boolean> audioMap = getAudioRoutes(context);

                // ACL connect and disconnect override the scanned bluetooth value directly, while
                // other actions use the scanned routes unchanged. For example, a disconnect while
                // a wired headset is present still shows the headphone icon, because audioJack
                // stays true.
                switch (action) {
                    case "android.bluetooth.device.action.ACL_CONNECTED":
                        audioMap.put("bluetooth", true);
                        break;
                    case "android.bluetooth.device.action.ACL_DISCONNECTED":
                        audioMap.put("bluetooth", false);
                        break;
                }

                // These views are null when setupBar failed before binding them, and the swap is
                // skipped then.
                if (speakerContainer != null && headphoneIcon != null && speakerOffIcon != null && speakerOnIcon != null) {
                    // swap speaker/headphone button
                    if (audioMap.get("bluetooth") || audioMap.get("audioJack")) {
                        speakerContainer.setVisibility(View.GONE);
                        headphoneIcon.setVisibility(View.VISIBLE);
                    } else {
                        if (SettingsStore.isSpeakerEnabled()) {
                            speakerOffIcon.setAlpha(0f);
                            speakerOnIcon.setAlpha(1f);
                        } else {
                            speakerOnIcon.setAlpha(0f);
                            speakerOffIcon.setAlpha(1f);
                        }

                        headphoneIcon.setVisibility(View.GONE);
                        speakerContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        final IntentFilter wiredAudioFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);

        // The same receiver is registered under five separate filters; the single
        // unregisterReceiver in destroyBar removes all of them.
        ctx.registerReceiver(bluetoothReceiver, wiredAudioFilter);
        ctx.registerReceiver(bluetoothReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
        ctx.registerReceiver(bluetoothReceiver, new IntentFilter("android.bluetooth.adapter.extra.STATE"));
        ctx.registerReceiver(bluetoothReceiver, new IntentFilter("android.bluetooth.device.action.ACL_CONNECTED"));
        ctx.registerReceiver(bluetoothReceiver, new IntentFilter("android.bluetooth.device.action.ACL_DISCONNECTED"));
    }

    /**
     * Remembers the bar's visibility, removes the window and runs setupBar again to inflate and
     * add the layout for the current rotation. It then restores the visibility, because a freshly
     * inflated bar starts at its layout default. Does nothing before a bar exists.
     */
    public void rebuildBar(boolean landscape) {
        if (bar != null) {
            int to = bar.getVisibility();
            try {
                windowManager.removeView(bar);
            } catch (Exception exception) {
                // view already removed
            }
            setupBar();
            bar.setVisibility(to);
        }
    }

    /**
     * Unregisters the receiver and removes the bar window, each in its own try so that one failure
     * does not block the other. bar becomes null, which turns later showControlBar, fadeOutBar and
     * rebuildBar calls into no-ops. Uses the WindowManager passed in, not the stored field.
     */
    public void destroyBar(WindowManager windowManager) {
        try {
            context.unregisterReceiver(bluetoothReceiver);
        } catch (Exception exception) {
            // Receiver was probably already unregistered.
        }

        try {
            if(bar != null) {
                windowManager.removeView(this.bar);
                bar = null;
            }
        } catch (Exception exception) {
            // View is already removed/destroyed.
        }
    }
}
