/*
 * Shows a floating volume slider for one remote voice-chat user, anchored near a screen point,
 * using two overlay windows. The constructor records itself in the static instance. layoutPopup
 * then adds a transparent BackgroundOverlay, whose dismiss callback closes the popup, and places
 * the slider window beside the point. Dragging maps the horizontal touch offset to a volume from 0
 * to 100, applies it live through setUserVolume, and on release saves it through setMutedVolume.
 * dismiss removes both windows and clears instance, which dismissInstance and isShowing read.
 */
package com.calrovo;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovo.utils.ScreenMeasure;
import com.calrovo.voice.VoiceEngine;
import com.calrovo.voice.VoiceInviteManager;

import gg.rallychat.rally.gamer.voice.chat.R;

import io.agora.rtc.models.UserInfo;

public class VolumePopup {

    private WindowManager windowManager;
    private View volumeView;
    /**
     * Top of the slider scale, and the volume assumed when the user has no voice info. The label
     * shows twice the volume, so 100 reads as 200%.
     */
    private static int DEFAULT_VOLUME = 100;
    private Context context;
    private VolumeListener listener;
    private ImageView volumeIcon;
    /**
     * The most recently constructed popup. The constructor overwrites it without dismissing an
     * earlier popup, and dismiss sets it to null.
     */
    private static VolumePopup instance;

    interface VolumeListener {
        void onVolumeChanged(int newVolume);
    }

    private String userId;

    /**
     * x and y are the screen point to anchor at, and id is the user's account id. listener may be
     * null; it hears each volume shown at open and each volume set by pressing or dragging.
     * Constructing the object shows the popup at once.
     */
    public VolumePopup(Context context, WindowManager wm, int x, int y, String id, VolumeListener listener){
        instance = this;
        this.context = context;
        windowManager = wm;

        userId = id;
        this.listener = listener;
        layoutPopup(x, y);
    }

    /**
     * Looks the account up in the voice engine, then reads the stored volume using the numeric uid
     * as a string. Returns 100 when the account has no user info.
     */
    private int getVolumeOfUser(){
        UserInfo userInfo = VoiceEngine.getUserInfoByAccount(userId);

        if (userInfo != null) {
            return VoiceInviteManager.getUserVolume(Integer.toString(userInfo.uid));
        }

        return DEFAULT_VOLUME;
    }

    /**
     * remove any instances of the volume popup
     */
    public static void dismissInstance(){
        // Reads the static field once into a local, so the null check and the call act on the same
        // object.
        VolumePopup current = instance;
        if(current != null){
            current.dismiss();
        }
    }

    /**
     * Transparent window behind the slider; null before layout and after dismiss.
     */
    private BackgroundOverlay volumePopup;

    private void layoutPopup(int x, int y){
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // Rotation 90 or 270 counts as landscape. That choice sets both the overlay size here and
        // the width used to place the slider below.
        final int orientation = windowManager.getDefaultDisplay().getOrientation();
        boolean landscape = orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270;


        int overlayWidth;
        int overlayHeight;
        int overlayX;

        if ( landscape ) {

            // In landscape the overlay starts 80dp from the left edge and is 20dp shorter than the
            // screen height. Both values are converted from dp to pixels for the current density.
            int NAVBAR_OVERLAP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, metrics);
            int STATUSBAR_OVERLAP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);

            overlayWidth = ScreenMeasure.getRealHeight();
            overlayHeight = ScreenMeasure.getScreenHeight() - STATUSBAR_OVERLAP;
            overlayX = NAVBAR_OVERLAP;
        }
        else {
            ScreenMeasure.getAdjustedScreenHeight();
            ScreenMeasure.getStatusBarHeight();
            // In portrait the overlay is a square as wide as the display, pinned to the bottom by
            // the gravity set below.
            overlayWidth = metrics.widthPixels;
            overlayHeight = overlayWidth;
            overlayX = 0;
        }

        WindowManager.LayoutParams params = null;
        // Slider geometry in pixels. contentWidth is the panel width, maxOffset is the full travel
        // of the level bar, arrowHeight plus margin is the room kept beside the anchor, and
        // initialArrowMargin is the arrow's default shift. At density 1 these come to 201, 248,
        // 51, 8 and 152.
        int contentWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 201, metrics);
        final int maxOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 248, metrics);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
        int arrowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 51, metrics);
        int initialArrowMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 152,metrics);


        int type;
        // TYPE_SYSTEM_ALERT cannot be used for new overlay windows from VERSION_CODES.O on, so
        // TYPE_APPLICATION_OVERLAY is chosen there. Both types need the draw-over-other-apps
        // permission.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // FLAG_NOT_FOCUSABLE leaves key events and the keyboard with the window underneath.
        params=new WindowManager.LayoutParams(overlayWidth, overlayHeight, overlayX, 0, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;

        // background overlay that dismisses the popup
        this.volumePopup = new BackgroundOverlay(context, this.windowManager, new BackgroundOverlay.DismissCallback() {
            @Override
            public void onDismiss() {
                VolumePopup.this.dismiss();
            }
        }, params);

        // The overlay is shown before the slider window is placed or added.
        volumePopup.setColor(MainApplication.getAppContext().getResources().getColor(R.color.amp_transparent));
        volumePopup.show();

        int screenWidth;
        int screenOffset;
        // In landscape the usable width is the real display height, and x is shifted by the window
        // offset from OverlayController. relativeX is therefore the anchor's position within that
        // width.
        if(orientation != Surface.ROTATION_90 && orientation != Surface.ROTATION_270){
            screenWidth = ScreenMeasure.getScreenWidth();
            screenOffset = 0;
        }else{
            screenWidth = ScreenMeasure.getRealHeight();
            screenOffset = OverlayController.getWindowState();
        }
        int relativeX = x - screenOffset;
        int popupX;
        // Anchors on the right half open the panel leftward, so it ends at the anchor; anchors on
        // the left half open it rightward. For example, at density 1 in portrait with width 1080,
        // x = 900 gives relativeX 900, which exceeds 540. right = 180 is at least 51 + 8, so
        // anchorX = 900 and popupX = 699.
        if(relativeX > screenWidth / 2){
            // popup opens to the left of the anchor
            int needed = contentWidth + margin;
            int anchorX;
            if(relativeX < needed){
                // Not enough room on the left: the anchor moves right by the shortfall, and the
                // arrow's translation grows by the same amount. This case can arise only when the
                // width is less than twice contentWidth plus margin.
                int delta = needed - x + screenOffset;
                anchorX = x + delta;
                initialArrowMargin += delta;
            }else{
                int right = screenWidth - x + screenOffset;
                // Too close to the right edge: the anchor is pulled in to leave arrowHeight plus
                // margin. For example, x = 1050 at width 1080 gives anchorX 1021 and popupX 820.
                anchorX = right < arrowHeight + margin ? screenWidth - arrowHeight - margin + screenOffset : x;
            }

            popupX = anchorX - contentWidth;
        }else{
            // popup opens to the right of the anchor
            int needed = contentWidth + margin;
            int anchorX;
            int arrowShift = 0;
            // Not enough room on the right: the anchor moves left by the shortfall, and the arrow
            // is shifted back by the same amount.
            if(screenWidth - x + screenOffset < needed){
                int delta = needed - screenWidth + x - screenOffset;
                anchorX = x - delta;
                arrowShift = -delta;
            }else{
                int left = margin + arrowHeight;
                // Too close to the left edge: the anchor is pushed out to margin plus arrowHeight,
                // which is 59 at density 1. For x = 100 nothing changes, so popupX = 100 - 51 =
                // 49.
                anchorX = relativeX < left ? left + screenOffset : x;
            }

            popupX = anchorX - arrowHeight;
            // Replaces the 152dp default, so when the panel opens rightward the arrow sits at 0
            // unless it was shifted above.
            initialArrowMargin = arrowShift;
        }

        // The slider window wraps its content and is placed at popupX, y from the top-left.
        // FLAG_LAYOUT_NO_LIMITS lets it extend past the screen edges instead of being clamped.
        params=new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, popupX, y, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;

        LayoutInflater inflater=LayoutInflater.from(context);
        // Inflated without a parent; the window manager supplies the layout params.
        volumeView=inflater.inflate(R.layout.volume_bar, null);

        windowManager.addView(volumeView, params);
        // Read after the view is attached. The icon, label and bar position all start from this
        // value.
        int initialVolume = getVolumeOfUser();

        View volumeLevel = volumeView.findViewById(R.id.volume_level);
        final TextView levelText = volumeView.findViewById(R.id.level_text);
        volumeIcon = volumeView.findViewById(R.id.volume_icon);

        updateVolumeIcon(initialVolume);

        // The label is twice the volume, so 50 shows 100%.
        levelText.setText((initialVolume  * 2) + "%");

        // Float division keeps the fraction: volume 50 gives -0.5 × maxOffset, 100 gives 0, and 0
        // gives -maxOffset, the bar's leftmost position.
        float initialTranslation = - ((float)(DEFAULT_VOLUME - initialVolume) / DEFAULT_VOLUME * maxOffset);

        volumeLevel.setTranslationX(initialTranslation);

        volumeView.setOnTouchListener(new View.OnTouchListener() {

            private float downX;
            // Replaced on every ACTION_DOWN before ACTION_MOVE or ACTION_UP reads it.
            private int startOffset = -(DEFAULT_VOLUME - initialVolume) / DEFAULT_VOLUME * maxOffset;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int offset;
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN: {
                        downX = motionEvent.getX();
                        // A press sets the level directly under the finger: startOffset = downX -
                        // maxOffset, clamped to [-maxOffset, 0]. At density 1, downX = 124 gives
                        // -124, and the volume is 100 + (-124 / 248) × 100 = 50.
                        startOffset = (int) -(maxOffset - downX);
                        if (startOffset > 0) {
                            startOffset = 0;
                        } else if (startOffset < -maxOffset) {
                            startOffset = -maxOffset;
                        }

                        int volume = (int) (DEFAULT_VOLUME + (float)startOffset / maxOffset * DEFAULT_VOLUME);

                        // Applied live while pressing. setUserVolume mutes or unmutes only when
                        // the volume crosses zero, and then sets the playback volume.
                        setUserVolume(volume);
                        updateVolumeIcon(volume);
                        levelText.setText((volume * 2) + "%");
                        volumeLevel.setTranslationX(startOffset);
                        motionEvent.getAction();
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // The drag distance since the press is added to the press offset and then
                        // clamped, so the bar follows the finger and stops at both ends.
                        offset = (int) (motionEvent.getX() - downX) + startOffset;
                        if(offset > 0){
                            offset = 0;
                        }else if(offset < -maxOffset){
                            offset = -maxOffset;
                        }

                        int volume = (int)(DEFAULT_VOLUME + ((float)offset / maxOffset * DEFAULT_VOLUME));

                        setUserVolume(volume);
                        updateVolumeIcon(volume);
                        levelText.setText((volume * 2) + "%");
                        volumeLevel.setTranslationX(offset);
                        motionEvent.getAction();
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        motionEvent.getAction();
                        // Computed the same way as in ACTION_MOVE. On release the volume is saved
                        // through setMutedVolume, and the icon, label and listener are not updated
                        // again.
                        offset = (int) (motionEvent.getX() - downX) + startOffset;
                        if(offset > 0){
                            offset = 0;
                        }else if(offset < -maxOffset){
                            offset = -maxOffset;
                        }

                        int volume = (int) (DEFAULT_VOLUME + ((float)offset / maxOffset * DEFAULT_VOLUME));

                        setMutedVolume(volume);
                        return true;
                    }

                }
                // Other actions, such as ACTION_CANCEL, are not consumed and change nothing.
                return false;
            }
        });

        View arrow = volumeView.findViewById(R.id.arrow);
        // Uses the arrow margin chosen in the placement branches above.
        arrow.setTranslationX(initialArrowMargin);
    }

    private void updateVolumeIcon(int newVolume){
        if(volumeIcon != null) {
            // Thresholds apply to the displayed percentage. Volume 76 and up (152% or more) shows
            // the loudest icon, 26 to 75 the next, 1 to 25 the next, and 0 the last.
            if ( (newVolume * 2) >= 151) {
                volumeIcon.setImageResource(R.drawable.speaker_vol_4);
            } else if (newVolume * 2 >= 51) {
                volumeIcon.setImageResource(R.drawable.speaker_vol_3);
            } else if (newVolume * 2  >= 1) {
                volumeIcon.setImageResource(R.drawable.speaker_vol_2);
            } else {
               volumeIcon.setImageResource(R.drawable.speaker_vol_1);
           }
        }
        // Every icon update also reports the volume, so the listener fires at open and on each
        // press or move, but not on release.
        if(listener != null) {
            listener.onVolumeChanged(newVolume);
        }
    }

    private void setUserVolume(int volume){
        UserInfo userInfo = VoiceEngine.getUserInfoByAccount(userId);
        if(userInfo != null) {
            // mutedAccounts is checked so that mute or unmute is sent only on a change; for
            // example, dragging from 0 to 1 unmutes once. The call state is refreshed after each
            // such change.
            if(volume == 0 && !VoiceEngine.mutedAccounts.contains(userId)){
                VoiceEngine.muteRemoteUser(userInfo.uid, true);
                CallInviteManager.refreshCallState();
            } else if (volume > 0 && VoiceEngine.mutedAccounts.contains(userId)){
                VoiceEngine.muteRemoteUser(userInfo.uid, false);
                CallInviteManager.refreshCallState();
            }
            // Set for every value, including 0 while muted.
            VoiceEngine.setUserPlaybackVolume(userInfo.uid, volume);
        }
    }


    /**
     * Reads the static field, so it is true while any popup built since the last dismiss still
     * holds instance.
     */
    public static boolean isShowing(){
        return instance != null;
    }


    private void setMutedVolume(int volume){
        UserInfo userInfo = VoiceEngine.getUserInfoByAccount(userId);
        if(userInfo != null) {
            // Mute is set on every release, whatever the current state. Only a nonzero volume is
            // passed to setUserVolume.
            if(volume == 0){
                VoiceEngine.muteRemoteUser(userInfo.uid, true);
                CallInviteManager.refreshCallState();
            }else{
                VoiceEngine.muteRemoteUser(userInfo.uid, false);
                CallInviteManager.refreshCallState();
                // Stored under the same uid string that getVolumeOfUser reads through
                // VoiceInviteManager.getUserVolume. A volume of 0 is never stored by this method.
                VoiceInviteManager.setUserVolume(Integer.toString(userInfo.uid), volume);
            }
        }
    }

    /**
     * Removes the pop-up
     */
    public void dismiss(){
        // Each window is removed once and its field cleared, so repeated calls do nothing more.
        // Any exception from the window manager is caught and dropped, and in that case instance
        // is left unchanged.
        try {
            if(volumeView != null){
                windowManager.removeView(volumeView);
                volumeView = null;
            }
            if(volumePopup != null){
                volumePopup.destroy(windowManager);
                volumePopup = null;
            }
            instance = null;
        } catch (Exception ignored){

        }
    }


}
