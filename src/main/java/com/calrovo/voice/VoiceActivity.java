/*
 * Full-screen incoming-call screen that shows the caller's names and avatar and offers answer and
 * reject buttons. Incoming intents are routed by action: start and mic-denied intents store their
 * extras and bind the screen, while answer and cancel intents close it. The buttons do not act
 * locally; they send broadcasts carrying the stored extras to IncomingCallActionReceiver.
 * Answering first requires the RECORD_AUDIO permission, asked for through a rationale dialog or
 * sent to app settings when asking again is no longer possible.
 */
package com.calrovo.voice;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calrovo.CircleTransform;
import com.calrovo.receivers.IncomingCallActionReceiver;
import com.calrovo.utils.SettingsStore;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import gg.rallychat.rally.gamer.voice.chat.R;

public class VoiceActivity extends AppCompatActivity {
    /**
     * Set in onCreate and onResume and cleared in onPause and onDestroy, so they describe only an
     * instance that is in the foreground.
     */
    public static boolean isActive = false;
    public static VoiceActivity instance = null;

    private ImageView callerAvatar;
    private TextView memberText;
    private FloatingActionButton callActionFab;
    private FloatingActionButton rejectActionFab;

    /**
     * Holds the extras of the last start or mic-denied intent; both broadcasts copy it so the
     * receiver gets the same call details.
     */
    private Bundle callExtras = null;
    /**
     * registerForActivityResult must be called before the activity is started, so the launcher is
     * built as a field initializer. A grant answers the call; a refusal shows the settings dialog.
     */
    private ActivityResultLauncher<String> micPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            if (isGranted) {
                answerCall();
            } else {
                showMicPermissionDeniedDialog();
            }
    });

    /**
     * Actions not listed are ignored, and an intent without an action does nothing.
     */
    private void handleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case "com.calrovo.incoming_call.CANCEL": // Fallthrough
            case "com.calrovo.incoming_call.ANSWER":
                finish();
                break;
            // Binds the screen first, so the buttons and extras are in place before the permission
            // prompt appears.
            case "com.calrovo.incoming_call.SHOW_MIC_DENIED":
                callExtras = intent.getExtras();
                bindCallerInfo();
                requestMicPermission();
                break;
            case "com.calrovo.incoming_call.START_ACTIVITY":
                callExtras = intent.getExtras();
                bindCallerInfo();
                break;
        }
    }

    /**
     * The activity is not closed here; it closes when an ANSWER intent reaches handleIntent.
     */
    private void answerCall() {
        Intent answerPartyIntent = new Intent(VoiceActivity.this, IncomingCallActionReceiver.class);
        answerPartyIntent.putExtras(callExtras);
        answerPartyIntent.setAction("com.calrovo.incoming_call.ANSWER");
        sendBroadcast(answerPartyIntent);
    }

    private View.OnClickListener createAnswerClickListener() {
        return view -> {
            // Checked on every click, since the permission can be revoked while the screen is
            // open.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
                requestMicPermission();
            } else {
                answerCall();
            }
        };
    }

    private View.OnClickListener createRejectClickListener() {
        return view -> {
            Intent rejectPartyIntent = new Intent(VoiceActivity.this, IncomingCallActionReceiver.class);
            rejectPartyIntent.putExtras(callExtras);
            rejectPartyIntent.setAction("com.calrovo.incoming_call.CANCEL");
            sendBroadcast(rejectPartyIntent);
        };
    }

    /**
     * Hides both buttons so that nothing can be tapped before bindCallerInfo has attached
     * listeners and extras.
     */
    private void hideActionButtons() {
        callActionFab.hide();
        rejectActionFab.hide();
    }

    /**
     * The positive button opens this app's details page in system settings; the negative button
     * only dismisses the dialog.
     */
    private void showMicPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.allowMicPermission));
        builder.setMessage(getResources().getString(R.string.pinchNeedsMicPermission) + "\n\n" + getResources().getString(R.string.pleaseAllowMicPermission));
        builder.setPositiveButton(getResources().getString(R.string.openSettings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel),  null);
        builder.show();
    }

    /**
     * Otherwise, on a first request or when a rationale is due, a rationale dialog precedes the
     * system prompt.
     */
    private void requestMicPermission() {
        if (SettingsStore.isMicPermissionRequested() && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            // Permission was asked for before and no rationale is to be shown: point the user to the app settings
            showMicPermissionDeniedDialog();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            builder.setTitle(getResources().getString(R.string.allowMicPermission));
            builder.setMessage(getResources().getString(R.string.pinchNeedsMicPermission));
            builder.setPositiveButton(getResources().getString(R.string.enableMic), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Recorded before launching, so the next call can tell that a later refusal
                    // without rationale means the system will not ask again.
                    SettingsStore.markMicPermissionRequested();
                    micPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel),  null);
            builder.show();
        }
    }


    /**
     * With null extras nothing is bound, so the buttons stay hidden from onCreate. Listeners are
     * attached only after callExtras is known to be non-null, which the broadcasts depend on.
     */
    private void bindCallerInfo() {
        if (callExtras != null) {
            String partyMembersNamesString = callExtras.getString("partyMembersNames");
            String avatar = callExtras.getString("avatar");
            memberText.setText(partyMembersNamesString);
            if (avatar != null) {
                RequestCreator callerAvatarPicassoRequestCreator = Picasso.get().load(avatar);
                callerAvatarPicassoRequestCreator.transform(new CircleTransform());
                // fit() delays the load until the ImageView has been measured and scales the image
                // to its size.
                callerAvatarPicassoRequestCreator.fit();
                callerAvatarPicassoRequestCreator.into(callerAvatar);
            }
            callActionFab.setOnClickListener(createAnswerClickListener());
            rejectActionFab.setOnClickListener(createRejectClickListener());
            callActionFab.show();
            rejectActionFab.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_activity);
        isActive = true;
        instance = this;

        // From API 27 the activity-level calls replace the deprecated window flags;
        // FLAG_KEEP_SCREEN_ON is applied only on the older path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // With a null callback the result of the keyguard dismissal is not observed; a secure
            // lock screen still asks the user to unlock.
            keyguardManager.requestDismissKeyguard(this, null);
        } else {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        }

        callActionFab = findViewById(R.id.call_action_fab);
        rejectActionFab = findViewById(R.id.reject_action_fab);
        callerAvatar = findViewById(R.id.caller_avatar);
        memberText = findViewById(R.id.member_text);
        // The buttons stay hidden until handleIntent binds the caller info and click listeners.
        hideActionButtons();
        // Later intents for a running instance arrive through onNewIntent and take the same route.
        handleIntent(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isActive = false;
        instance = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An ANSWER or CANCEL intent closes the running screen, and a START_ACTIVITY intent
        // rebinds it with the new extras.
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause as well, so other code sees the screen as inactive while it is covered,
        // even if it has not been destroyed.
        isActive = false;
        instance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        instance = this;
    }
}
