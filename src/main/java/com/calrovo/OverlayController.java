/*
 * Keeps the overlay's child views in static fields and forwards show, hide, refresh and teardown
 * calls to them, skipping the dashboard and action panel whenever they are null. initialize must
 * run first: it builds the background, bar and dashboard, creates the action panel only on long
 * screens, and starts a call-state fetch whose success fills the dashboard and subscribes presence
 * and party channels. start shows the views and calls activate, which refetches call state and
 * refreshes the dashboard, while stop hides them. release destroys the views, nulls the dashboard
 * and panel, and drops channel subscriptions through initServices.
 */
package com.calrovo;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.calrovo.channel.PartyChannelManager;
import com.calrovo.channel.UserPresenceManager;
import com.calrovo.model.PartyInfo;
import com.calrovo.model.SortableEntry;
import com.calrovo.services.RallyOverlayService;
import com.calrovo.utils.ScreenMeasure;
import com.calrovo.voice.VoiceEngine;

import java.util.ArrayList;

/**
 * Static access point to the overlay components. Holds references to
 * the bar controller, dashboard, background overlay, and tablet actions panel,
 * delegating UI operations to them.
 */
public class OverlayController {
    private static OverlayBarController statusOverlay ;
    private static OverlayDashboard windowOverlay ;
    private static BackgroundOverlay toolbarOverlay;
    /**
     * Null unless initialize measured a long screen side of at least 667dp, and null again after
     * release.
     */
    private static ActionButtonsOverlay tabletPanel ;
    /**
     * Set true by start and false by stop or release; nothing in this class reads it.
     */
    public static boolean running = false;


    /**
     * Dereferences the bar without a null check, so initialize must have run; the dashboard and
     * panel are updated only when they exist.
     */
    public static void setVisible(boolean isVisible) {
        statusOverlay.rebuildBar(isVisible);
        if (windowOverlay != null) {
            windowOverlay.updateLayout(isVisible);
        }
        if (tabletPanel != null) {
            tabletPanel.rebuildButtons();
        }

    }

    /**
     * Hides the background and bar unconditionally, so it also needs initialize first.
     */
    public static void stop() {
        toolbarOverlay.hide();
        statusOverlay.fadeOutBar();
        if (windowOverlay != null) {
            windowOverlay.fadeOut();
        }
        if (tabletPanel != null) {
            tabletPanel.hideButtons();
        }

        running = false;
    }

    /**
     * Does nothing before initialize, since the bar is null then; true redraws the mic icons and
     * false hides the bar.
     */
    public static void setControlsActive(boolean active) {
        if (null != statusOverlay) {
            if (active) {
                statusOverlay.refreshMicIcons();
            } else {
                statusOverlay.hideControlBar();
            }
        }
    }

    public static void start() {
        toolbarOverlay.show();
        statusOverlay.showControlBar();
        if (windowOverlay != null) {
            windowOverlay.show();
        }
        if (tabletPanel != null) {
            tabletPanel.showButtons();
        }
        running = true ;
        // Refetches call state each time the overlay is shown, passing true as the flag, as
        // initialize does.
        activate(true);
    }

    /**
     * Subscribes presence for the own user and for the user of every invite, then one party
     * channel per known party, so it only makes sense after the lists were fetched.
     */
    public static void reportSessions() {
        UserPresenceManager.subscribeUserPresence(RallyOverlayModule.userId);
        for (SortableEntry item : CallInviteManager.callInvites) {
            UserPresenceManager.subscribeUserPresence(item.user.userId);
        }
        for (PartyInfo session : CallInviteManager.games) {
            PartyChannelManager.subscribeParty(session.partyId);
        }
    }

    /**
     * Presence subscriptions are dropped only when VoiceEngine.channelName is null; party
     * subscriptions are dropped on every call.
     */
    public static void initServices() {
        if (VoiceEngine.channelName == null) {
            UserPresenceManager.unsubscribeAll();
        }
        PartyChannelManager.unsubscribeAll();
    }


    public static void suspendOverlay() {
        if (windowOverlay != null) {
            windowOverlay.reloadDashboard();
        }
    }

    public static void resumeOverlay() {
        if (windowOverlay != null) {
            windowOverlay.refreshParties();
        }
    }



    /**
     * Passes the current parties, invites and online users to the dashboard; refreshAll and reset
     * do nothing beyond calling this.
     */
    public static void refreshOverlay() {
        if (windowOverlay != null) {
            windowOverlay.updateParties(CallInviteManager.games, CallInviteManager.callInvites , UserPresenceManager.onlineUsers);
        }
    }

    public static void refreshAll() {
        refreshOverlay();
    }

    /**
     * Re-renders the dashboard from the call state just cleared.
     */
    public static void reset() {
        refreshOverlay();
    }

    /**
     * Initialize the global overlay controller, creating all child views
     */
    public static void initialize(final Context context, final WindowManager windowManager) {
        toolbarOverlay = new BackgroundOverlay(context, windowManager, new BackgroundOverlay.DismissCallback() {
            @Override
            public void onDismiss() {
                RallyOverlayService.onHomePressed();
            }
        });
        statusOverlay = new OverlayBarController(context, windowManager);
        windowOverlay = new OverlayDashboard(context, windowManager);

        // The action panel is only created when the screen's long side is at least 667dp
        int screenOrientation = windowManager.getDefaultDisplay().getOrientation();
        // Takes the display's width when it is rotated by 90 or 270 degrees and its height
        // otherwise, then divides by density to get dp; for example 2000 px at density 3.0 gives
        // about 666.7dp, just under the threshold, so no panel is made.
        int screenHeight = screenOrientation == Surface.ROTATION_90 || screenOrientation == Surface.ROTATION_270 ? ScreenMeasure.getScreenWidth() : ScreenMeasure.getScreenHeight();
        DisplayMetrics info = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(info);
        float windowLength = screenHeight / info.density;
        if (windowLength >= 667) {
            tabletPanel = new ActionButtonsOverlay(context, windowManager);
        }

        // The failure callback clears the dashboard with empty lists before showing the error
        // view, so no stale parties stay visible.
        CallInviteManager.fetchCallStateWithFallback(new Runnable() {
            @Override
            public void run() {
                if (windowOverlay != null) {
                    // The first load passes only parties and invites. refreshOverlay also passes
                    // onlineUsers.
                    windowOverlay.setParties(CallInviteManager.games, CallInviteManager.callInvites);
                    // Not after release, which has dropped the subscriptions.
                    reportSessions();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (windowOverlay != null) {
                    windowOverlay.setParties(new ArrayList<PartyInfo>(), new ArrayList<SortableEntry>());
                    windowOverlay.showErrorView();
                }
            }
        }, true);
    }

    public static void dismissWindow() {
        if (windowOverlay != null) {
            windowOverlay.updateHeader();
        }
    }

    /**
     * Returns the dashboard's screen x, or 0 when there is no dashboard.
     */
    public static int getWindowState() {
        if (windowOverlay != null) {
            return windowOverlay.getScreenX();
        }
        return 0;
    }

    public static void setToolbarVisible(boolean setVisible) {
        if (statusOverlay != null) {
            statusOverlay.setAudioIndicatorActive(setVisible);
        }
    }

    public static void setStatusEnabled(boolean enabled) {
        if (statusOverlay != null) {
            // The enabled flag is passed through directly as the muted state.
            statusOverlay.setMicMuted(enabled);
        }
    }

    public static void showStatus(String state) {
        if (statusOverlay != null) {
            statusOverlay.setBubbleAvatar(state);
        }
    }

    public static void activate(boolean returnResult) {
        // Captures the current dashboard so the success callback can tell whether release or a new
        // initialize replaced it before the fetch finished; the refresh itself still runs because
        // refreshOverlay checks for null.
        final OverlayDashboard dashboard = windowOverlay;
        CallInviteManager.fetchCallStateWithFallback(new Runnable() {
            @Override
            public void run() {
                refreshOverlay();
                // Not when the dashboard was released meanwhile, which dropped the subscriptions.
                if (windowOverlay == dashboard) {
                    reportSessions();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (windowOverlay != null) {
                    windowOverlay.showErrorView();
                }
            }
        }, returnResult);
    }

    /**
     * Views are destroyed and the dashboard and panel nulled first, running is cleared, and only
     * then does initServices drop subscriptions, which is why the fetch callbacks skip
     * reportSessions once the dashboard is gone.
     */
    public static void release(WindowManager client) {
        statusOverlay.destroyBar(client);
        toolbarOverlay.destroy(client);
        if (windowOverlay != null) {
            windowOverlay.destroyView(client);
            windowOverlay = null;
        }
        if (tabletPanel != null) {
            tabletPanel.destroy();
            tabletPanel = null;
        }
        running = false;
        initServices();
    }

    /**
     * Forwards the flag to the dashboard's new-message indicator and does nothing when there is no
     * dashboard.
     */
    public static void setWindowVisibility(Boolean isVisible) {
        if (windowOverlay != null) {
            windowOverlay.setNewMessageVisible(isVisible);
        }
    }
}
