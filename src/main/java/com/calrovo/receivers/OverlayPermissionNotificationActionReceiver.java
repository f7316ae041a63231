/*
 * Handles the two actions of the overlay-permission notification. One opens the overlay settings
 * through the main activity's context and collapses the notification shade. The other cancels that
 * notification; any other action is ignored.
 */
package com.calrovo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrovo.MainActivity;
import com.calrovo.RallyOverlayModule;

public class OverlayPermissionNotificationActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null){
            return;
        }

        String action = intent.getAction();

        if (action != null){
            switch(action) {
                case "com.calrovo.ongoing_call.OPEN_OVERLAY_PERMISSION":
                    RallyOverlayModule.openOverlaySettingsNative(MainActivity.getActivityContext(), false);
                    context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    break;
                case "com.calrovo.ongoing_call.DISMISS_OVERLAY_PERMISSION_NOTIFICATION":
                    RallyOverlayModule.cancelOverlayPermissionNotification();
                    break;
            }
        }
    }
}
