// Stand-in for com.google.android.play.core.appupdate.AppUpdateManager (Play Core in-app updates): the app store.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The store answers "no update available". Only a test's own call changes that: setStoreAnswer
 * with an update (null restores "no update"), and downloadCompletes once a flexible update's flow
 * has started. startedUpdateType tells which flow the app started (-1 none, 1 immediate, 0 flexible).
 */
public class AppUpdateManager {
    private static final AppUpdateInfo NO_UPDATE = new AppUpdateInfo(1, 0, 0, false, false);
    private static final List<InstallStateUpdatedListener> listeners = new CopyOnWriteArrayList<>();
    private static volatile AppUpdateInfo answer = NO_UPDATE;
    public static volatile int startedUpdateType = -1;

    public static void setStoreAnswer(AppUpdateInfo info) {
        answer = info != null ? info : NO_UPDATE;
        startedUpdateType = -1;
    }

    /** The flexible update's download ends: its status becomes DOWNLOADED and the listeners hear of it. */
    public static void downloadCompletes() {
        if (startedUpdateType != 0) {
            throw new IllegalStateException("no flexible update flow started");
        }
        AppUpdateInfo info = answer;
        answer = new AppUpdateInfo(info.updateAvailability, info.updatePriority, 11, info.immediateAllowed, info.flexibleAllowed);
        for (InstallStateUpdatedListener listener : listeners) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onStateUpdate(new InstallState(11)));
        }
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(answer, null);
    }

    /** The store's update screen is not shown; the flow is noted. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!info.isUpdateTypeAllowed(appUpdateType)) {
            return false;
        }
        Log.d("AppUpdateManager", "update flow started, type " + appUpdateType);
        startedUpdateType = appUpdateType;
        return true;
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    /** Installs a downloaded update, after which none is available. */
    public Task<Void> completeUpdate() {
        if (answer.installStatus != 11) {
            return new Task<>(null, new IllegalStateException("no downloaded update to install"));
        }
        Log.d("AppUpdateManager", "update installed");
        setStoreAnswer(null);
        return new Task<>(null, null);
    }
}
