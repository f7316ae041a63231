/*
 * Shows an instruction screen before a permission request, choosing the layout by the intent's
 * action: the overlay-permission layout for the OVERLAY_INSTRUCTION action and the usage-access
 * layout for anything else. It logs which screen was viewed. Tapping the background or Continue
 * closes the screen, while taps inside the main container are consumed. A "do not ask again"
 * control, shown only when the showDoNotAskAgain extra is true, brings MainActivity forward,
 * stores that preference and logs which screen it came from.
 */
package com.calrovo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.calrovo.utils.Analytics;
import com.calrovo.utils.SettingsStore;

import gg.rallychat.rally.gamer.voice.chat.R;

public class UsageAccessInstructionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        final Bundle extras = intent.getExtras();
        // The launching intent must carry extras; a missing showDoNotAskAgain key reads as false
        // and hides the button.
        boolean showDoNotAskAgain = extras.getBoolean("showDoNotAskAgain");


        // Any other action, including null, shows the usage-access layout.
        if ("com.calrovo.permission.OVERLAY_INSTRUCTION".equals(action)) {
            setContentView(R.layout.overlay_permission_instruction);
            Analytics.logOverlayPermissionViewed();
        } else {
            setContentView(R.layout.usage_access_instruction);
            Analytics.logUsageAccessPermissionViewed();
        }

        // Both layouts must define these four ids, because the listeners below are attached
        // without null checks.
        final View background = findViewById(R.id.background);
        final View mainContainer = findViewById(R.id.main_container);
        final Button continueButton = findViewById(R.id.continueButton);
        final TextView doNotAskAgainButton = findViewById(R.id.doNotAskAgainButton);

        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The empty listener makes the container clickable, so taps on the panel are consumed
        // instead of reaching the background's finish.
        mainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        doNotAskAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = MainApplication.getAppContext();
                Intent intent = new Intent(context, MainActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application
                // context; FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity by
                // removing the activities above it in its task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                // Both screens store the same overlay preference; only the analytics label below
                // differs.
                SettingsStore.setOverlayPermissionDoNotAskAgain(true);

                // action is the value captured in onCreate from the intent that created this
                // screen.
                if ("com.calrovo.permission.OVERLAY_INSTRUCTION".equals(action)) {
                    Analytics.logOverlayDontAskAgainTapped("overlay");
                } else {
                    Analytics.logOverlayDontAskAgainTapped("usage tracking");
                }
            }
        });

        if (showDoNotAskAgain) {
            doNotAskAgainButton.setVisibility(View.VISIBLE);
        } else {
            doNotAskAgainButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
