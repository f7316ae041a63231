// Stand-in for com.google.android.play.core.appupdate.AppUpdateInfo (Play Core in-app updates).
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    final int updateAvailability;
    final int updatePriority;
    final int installStatus;
    final boolean immediateAllowed;
    final boolean flexibleAllowed;

    /**
     * updateAvailability: 1 not available, 2 available, 3 an immediate update in progress;
     * installStatus: 0 unknown, 11 downloaded; update types: 1 immediate, 0 flexible.
     */
    public AppUpdateInfo(int updateAvailability, int updatePriority, int installStatus, boolean immediateAllowed, boolean flexibleAllowed) {
        this.updateAvailability = updateAvailability;
        this.updatePriority = updatePriority;
        this.installStatus = installStatus;
        this.immediateAllowed = immediateAllowed;
        this.flexibleAllowed = flexibleAllowed;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int updatePriority() {
        return updatePriority;
    }

    public int installStatus() {
        return installStatus;
    }

    /**
     * Each type's answer is just the flag given to the constructor, and any type but 1 or 0 gives
     * false.
     */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return appUpdateType == 1 ? immediateAllowed : appUpdateType == 0 && flexibleAllowed;
    }
}
