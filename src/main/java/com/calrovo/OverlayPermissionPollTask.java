/*
 * Fires on a Timer thread at each scheduled period and posts an OverlayPermissionCheckTask to the
 * Handler's thread, which then reads this task's context and showDoNotAskAgain flag.
 */
package com.calrovo;

import android.content.Context;
import android.os.Handler;

import java.util.TimerTask;

class OverlayPermissionPollTask extends TimerTask {
  final Handler handler;
  final Context context;
  final boolean showDoNotAskAgain;

  OverlayPermissionPollTask(Handler handler, Context context, boolean showDoNotAskAgain) {
    this.handler = handler;
    this.context = context;
    this.showDoNotAskAgain = showDoNotAskAgain;
  }

  @Override
  public void run() {
    handler.post(new OverlayPermissionCheckTask(this));
  }
}
