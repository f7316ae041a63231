package com.calrovo;

import android.content.Context;
import android.content.Intent;

/**
 * Runs on the Handler's thread on every poll tick. Once the overlay permission is present it stops
 * polling, removes the permission notification, and moves on to usage access or back to
 * MainActivity.
 */
class OverlayPermissionCheckTask implements Runnable {
  final OverlayPermissionPollTask pollTask;

  OverlayPermissionCheckTask(OverlayPermissionPollTask pollTask) {
    this.pollTask = pollTask;
  }

  @Override
  public void run() {
    // Only the first check after the grant finds the timer: a check posted before the cancel
    // does nothing, so settings are not reopened.
    if (RallyOverlayModule.checkOverlayPermissionNative() && RallyOverlayModule.overlayPermissionTimer != null) {
      RallyOverlayModule.overlayPermissionTimer.cancel();
      RallyOverlayModule.overlayPermissionTimer = null;

      RallyOverlayModule.cancelOverlayPermissionNotification();

      if (!RallyOverlayModule.checkUsageAccessPermissionNative()) {
        RallyOverlayModule.openUsageAccessSettingsNative(pollTask.context, pollTask.showDoNotAskAgain);
      } else {
        Context context = MainApplication.getAppContext();
        Intent openIntent = new Intent(context, MainActivity.class);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(openIntent);
      }
    }
  }
}
