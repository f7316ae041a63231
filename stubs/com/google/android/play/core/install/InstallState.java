// Stand-in for com.google.android.play.core.install.InstallState (Play Core in-app updates): an install's status.
package com.google.android.play.core.install;

public class InstallState {
    private final int installStatus;

    public InstallState(int installStatus) {
        this.installStatus = installStatus;
    }

    /** 11 is DOWNLOADED. */
    public int installStatus() {
        return installStatus;
    }
}
