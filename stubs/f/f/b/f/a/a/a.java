// Stand-in for com.google.android.play.core.appupdate.AppUpdateInfo (Play Core in-app updates), shrunk name a.
package f.f.b.f.a.a;

public class a {
    final int updateAvailability;
    final int updatePriority;
    final int installStatus;
    final boolean immediateAllowed;
    final boolean flexibleAllowed;

    /**
     * updateAvailability: 1 not available, 2 available, 3 an immediate update in progress;
     * installStatus: 0 unknown, 11 downloaded; update types: 1 immediate, 0 flexible.
     */
    public a(int updateAvailability, int updatePriority, int installStatus, boolean immediateAllowed, boolean flexibleAllowed) {
        this.updateAvailability = updateAvailability;
        this.updatePriority = updatePriority;
        this.installStatus = installStatus;
        this.immediateAllowed = immediateAllowed;
        this.flexibleAllowed = flexibleAllowed;
    }

    /** updateAvailability */
    public int m() {
        return updateAvailability;
    }

    /** updatePriority */
    public int n() {
        return updatePriority;
    }

    /** installStatus */
    public int j() {
        return installStatus;
    }

    /** isUpdateTypeAllowed */
    public boolean a(int appUpdateType) {
        return appUpdateType == 1 ? immediateAllowed : appUpdateType == 0 && flexibleAllowed;
    }
}
