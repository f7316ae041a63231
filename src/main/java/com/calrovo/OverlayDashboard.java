/*
 * Shows the overlay's main dashboard: a window holding a header card for the user's active party,
 * a list of parties and friends, an empty-state view and an error view with a reload button. The
 * constructor inflates the layout, wires the buttons and scroll listener, adds the window with
 * parameters from buildLayoutParams and leaves it hidden; show and fadeOut then toggle it. Data
 * arrives through setParties, which creates the list adapter, and later through updateParties,
 * which refreshes it on the UI thread; both also rebuild the header through updateHeader. The
 * list, empty and error views are switched so that a visible error view is never replaced by the
 * empty view.
 */
package com.calrovo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.UiThreadUtil;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.calrovo.channel.UserPresenceManager;
import com.calrovo.model.CallDetails;
import com.calrovo.model.PartyInfo;
import com.calrovo.model.SortableEntry;
import com.calrovo.services.RallyOverlayService;
import com.calrovo.utils.Analytics;
import com.calrovo.utils.ScreenMeasure;

import gg.rallychat.rally.gamer.voice.chat.R;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OverlayDashboard {
    private WindowManager windowManager;

    /**
     * Static and rewritten by each constructor with the platform short-animation time; show and
     * fadeOut use it.
     */
    private static int shortAnimDuration;

    /**
     * Root of the overlay window; destroyView sets it to null, after which show, fadeOut and
     * getScreenX do nothing.
     */
    private View rootView;
    private View openChatButton;
    private MaterialCardView headerCard;
    private ImageView gameIcon;
    private MaterialButton gameButton;
    private View gameButtonContainer;
    private View emptyView;
    private View errorView;
    private View newMessageIndicator;
    private CircularProgressIndicator reloadIndicator;
    private MaterialButton reloadButton;
    private TextView partyTitle;
    private TextView memberCountText;
    private RecyclerView dashboardList;
    /**
     * Null until the first setParties; reloadDashboard, refreshParties and updateParties skip
     * their list work while it is null.
     */
    private FriendsPartiesAdapter adapter;
    private View playIcon;
    private View downloadIcon;

    /**
     * All view lookups and listeners are set up before addView, and the root is hidden right after
     * being added, so the window exists but stays GONE until show.
     */
    public OverlayDashboard(Context context, WindowManager windowManager) {
        this.windowManager = windowManager;

        shortAnimDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        rootView = LayoutInflater.from(context).inflate(R.layout.overlay_main, null);

        openChatButton = rootView.findViewById(R.id.open_chat_button);

        openChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a launch action, stops the overlay service and opens MainActivity.
                // NEW_TASK lets startActivity work from a non-Activity context.
                RallyOverlayModule.setLaunchAction("open-party-chat", null);
                RallyOverlayModule.stopOverlayServiceNative();

                Intent mainIntent = new Intent(context.getApplicationContext(), MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainIntent);
            }
        });

        dashboardList = rootView.findViewById(R.id.dashboard_list);

        dashboardList.setLayoutManager(new LinearLayoutManager(context));

        dashboardList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NotNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int position = manager.findFirstCompletelyVisibleItemPosition();

                // The header gets dark_background only when scrolling is idle and position is 0;
                // every other state uses dark_foreground. updateHeader applies the same rule
                // without the idle check. headerCard is bound later in this constructor, before
                // any scroll can happen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && position == 0) {
                    headerCard.setCardBackgroundColor(MainApplication.getAppContext().getResources().getColor(R.color.dark_background));
                } else {
                    headerCard.setCardBackgroundColor(MainApplication.getAppContext().getResources().getColor(R.color.dark_foreground));
                }
            }
        });

        emptyView = rootView.findViewById(R.id.empty_view);

        // The invite button lives inside the empty view, so it can only be reached when there are
        // no entries.
        View inviteButton = emptyView.findViewById(R.id.invite_button);

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the open-chat button, this leaves the overlay service running and only
                // calls onHomePressed before opening the app.
                RallyOverlayService.onHomePressed();
                Intent mainIntent = new Intent(context.getApplicationContext(), MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainIntent);
            }
        });

        // Also create error view holder here
        errorView = rootView.findViewById(R.id.error_view);

        reloadIndicator = rootView.findViewById(R.id.reload_loading_indicator);

        // The reload button is looked up inside the error view, while its spinner comes from the
        // root view.
        reloadButton = errorView.findViewById(R.id.reload_button);

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the list when an adapter exists, shows the spinner, then asks
                // OverlayController to activate again. The spinner is hidden by the next
                // setParties or showErrorView, or by updateParties once an adapter exists.
                reloadDashboard();
                reloadIndicator.setVisibility(View.VISIBLE);

                OverlayController.activate(true);
            }
        });

        partyTitle = rootView.findViewById(R.id.active_party_title);
        memberCountText = rootView.findViewById(R.id.member_count_text);
        headerCard = rootView.findViewById(R.id.main_header);
        gameIcon = rootView.findViewById(R.id.game_icon);
        gameButton = rootView.findViewById(R.id.game_button);
        gameButtonContainer = rootView.findViewById(R.id.game_button_container);
        playIcon = rootView.findViewById(R.id.play_icon);
        downloadIcon = rootView.findViewById(R.id.download_icon);
        newMessageIndicator = rootView.findViewById(R.id.new_message_indicator);

        // The header stays hidden until updateHeader finds an active party.
        headerCard.setVisibility(View.GONE);

        // The window is added once here; rotation changes later only update its layout through
        // updateLayout.
        windowManager.addView(rootView, buildLayoutParams());

        // Hide the root view
        rootView.setVisibility(View.GONE);
    }

    /**
     * Computes overlay parameters for the current rotation, anchored bottom-left and not
     * focusable. Landscape takes its width from ScreenMeasure.getRealHeight; portrait uses a
     * square as wide as the screen at x 0, such as 1080 x 1080 px on a 1080-wide display.
     */
    private WindowManager.LayoutParams buildLayoutParams() {
        // Get orientation
        int orientation = windowManager.getDefaultDisplay().getOrientation();
        boolean isLandscape = orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270;

        // Overlay layout params
        int LAYOUT_FLAG;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // Get display metrics to calculate appropriate dimensions
        DisplayMetrics display = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(display);

        int xOffset;
        int width;
        int height;

        if (isLandscape) {
            // height first holds 20dp and is then reused as the margin subtracted from the screen
            // height. At density 2 that gives x 160 px and a height of the screen height minus 40
            // px.
            xOffset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, display);
            height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, display);
            width = ScreenMeasure.getRealHeight();
            int rawHeight = ScreenMeasure.getScreenHeight();
            height = rawHeight - height;
        } else {
            xOffset = 0;
            ScreenMeasure.getAdjustedScreenHeight();
            ScreenMeasure.getStatusBarHeight();

            // In portrait mode the dashboard is a square as wide as the screen
            height = display.widthPixels;
            width = display.widthPixels;
        }

         // Set application params
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                width,
                height,
                xOffset,
                0,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        // BOTTOM gravity makes y count up from the bottom edge, so y 0 pins the dashboard to the
        // bottom; in portrait the bar controller places itself just above this square.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;

        return layoutParams;
    }

    /**
     * Recomputes the parameters from the display's current rotation and applies them to the window
     * added in the constructor.
     */
    public void updateLayout(boolean landscape) {
        windowManager.updateViewLayout(rootView, buildLayoutParams());
    }

    /**
     * Fades alpha to 0 and sets GONE when the fade ends; show clears this end listener with
     * setListener(null), so its fade-in does not end by hiding the view.
     */
    public void fadeOut() {
        if (rootView != null) {
            rootView.animate().alpha(0f)
                    .setDuration(shortAnimDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (rootView != null) rootView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Shows only the error view and hides the reload spinner. While it is visible, setParties and
     * updateParties keep the empty view from covering it when the data is empty.
     */
    public void showErrorView() {
        dashboardList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        reloadIndicator.setVisibility(View.GONE);
    }

    /**
     * Empties the adapter with three new lists, redraws, shows the list and hides the empty and
     * error views. The work is posted to the UI thread, so callers on other threads are handled.
     * Does nothing before setParties has created the adapter.
     */
    public void reloadDashboard() {
        if (adapter != null) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dashboardList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    adapter.updateData(new ArrayList<PartyInfo>(), new ArrayList<SortableEntry>(), new ArrayList<String>());
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Logs the view event even when rootView is already destroyed, then makes the root visible and
     * fades it to full alpha.
     */
    public void show() {
        Analytics.logHomeViewed();
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
            rootView.animate().alpha(1f)
                    .setDuration(shortAnimDuration)
                    .setListener(null);
        }
    }

    /**
     * On the UI thread, redraws the list from the adapter's current data, but only when an adapter
     * exists and a current user id is known.
     */
    public void refreshParties() {
        if (adapter != null) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (CallInviteManager.getCurrentUserId() != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Finds the current user's party and fills the header: title, member count, game image and
     * game button. The installed check runs on a background thread, and its result is posted back
     * to set the icons and click action and reveal the button container. With no user id the
     * header is hidden; with a user but no party it is left unchanged.
     */
    public void updateHeader() {
        if (CallInviteManager.getCurrentUserId() != null) {
            // Get the active party for this user
            PartyInfo pi = CallInviteManager.findGame(CallInviteManager.getCurrentUserId());

            // If it exists render the header
            if (pi != null) {
                final PartyInfo partyInfo = pi;

                Resources resources = MainApplication.getAppContext().getResources();

                // If the title exists, show the game name
                if (partyTitle != null) {
                    CallDetails callDetails = partyInfo.call;
                    if (callDetails != null) {
                        // A party with call details gets a formatted title built from
                        // call.partyId; without them the title falls back to the plain party
                        // string.
                        partyTitle.setText(resources.getString(R.string.gameParty, partyInfo.call.partyId));
                    } else {
                        partyTitle.setText(R.string.party);
                    }
                }

                if (memberCountText != null) {
                    // getQuantityString picks the plural form from the member count and also
                    // formats the count into it.
                    memberCountText.setText(resources.getQuantityString(R.plurals.activePartyMemberCount, partyInfo.members.size(), partyInfo.members.size()));
                }

                if (gameIcon != null && gameButtonContainer != null) {
                    CallDetails callDetails = partyInfo.call;

                    // The game button is only offered when the call details carry userId, which is
                    // also the image URL loaded here; otherwise the button container is hidden.
                    if (callDetails != null && callDetails.userId != null) {

                        com.squareup.picasso.RequestCreator picasso = com.squareup.picasso.Picasso.get().load(partyInfo.call.userId);
                        picasso.fit();
                        picasso.centerCrop();
                        picasso.into(gameIcon);

                        // callId serves as the package name for both the installed check and the
                        // launch or store intent.
                        final String gamePackage = partyInfo.call.callId;

                        // The scan over every installed application runs off the UI thread,
                        // because it queries PackageManager several times per package.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                PackageManager pm = MainApplication.getAppContext().getPackageManager();

                                List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

                                boolean isInstalledGame = false;

                                // A package counts only if it is launchable, judged a game, has
                                // the store installer or the one exemption, and equals callId. The
                                // first package passing every check ends the loop, and any
                                // exception while checking skips that package.
                                for (ApplicationInfo packageInfo : packages) {

                                    String packageName = packageInfo.packageName;

                                    //GET APKs that are actually apps
                                    if (pm.getLaunchIntentForPackage(packageName) == null)
                                        continue;

                                    //Omit any app that is not a game
                                    if (!RallyOverlayModule.packageIsGame(MainApplication.getAppContext(), packageName))
                                        continue;

                                    try {

                                        //make sure that they downloaded it via play store
                                        String installer = pm.getInstallerPackageName(packageName);

                                        // A package with no recorded installer is skipped, unless it
                                        // is the one named below.
                                        if (!"com.android.vending".equals(installer) && !packageName.equals("com.epicgames.fortnite"))
                                            continue;

                                        if(!packageName.equals(partyInfo.call.callId))
                                            continue;

                                    } catch (Exception e) {
                                        continue;
                                    }

                                    isInstalledGame = true;
                                    break;
                                }

                                final boolean installed = isInstalledGame;

                                // The result is posted back because views may only be touched on
                                // the UI thread.
                                UiThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (installed) {
                                            // Show the play icon
                                            if (playIcon != null) playIcon.setAlpha(1f);
                                            // Hide the download icon
                                            if (downloadIcon != null) downloadIcon.setAlpha(0f);
                                        } else {
                                            // Hide the play icon
                                            if (playIcon != null) playIcon.setAlpha(0f);
                                            // Show the download icon
                                            if (downloadIcon != null) downloadIcon.setAlpha(1f);
                                        }

                                        // Set the button onclick
                                        gameButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (installed) {
                                                    try {
                                                        RallyOverlayService.onHomePressed();
                                                        Intent i = MainApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(gamePackage);
                                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        MainApplication.getAppContext().startActivity(i);
                                                    } catch (Exception exception) {
                                                        // Was probably uninstalled or genuine error.
                                                    }
                                                } else {
                                                    // Open this game's Play Store page
                                                    RallyOverlayService.onHomePressed();
                                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + gamePackage));
                                                    // setPackage sends the details link to the store app
                                                    // rather than to whichever app would otherwise open
                                                    // it.
                                                    i.setPackage("com.android.vending");
                                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    MainApplication.getAppContext().startActivity(i);
                                                }
                                            }
                                        });

                                        gameButtonContainer.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }).start();
                    } else {
                        gameButtonContainer.setVisibility(View.GONE);
                    }
                }

                LinearLayoutManager llm = (LinearLayoutManager) dashboardList.getLayoutManager();

                if (llm.findFirstCompletelyVisibleItemPosition() == 0) {
                    headerCard.setCardBackgroundColor(MainApplication.getAppContext().getResources().getColor(R.color.dark_background));
                } else {
                    headerCard.setCardBackgroundColor(MainApplication.getAppContext().getResources().getColor(R.color.dark_foreground));
                }

                setNewMessageVisible(RallyOverlayService.userOverride);

                headerCard.setVisibility(View.VISIBLE);
            }
        } else {
            headerCard.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the root view's left edge in screen pixels, or 0 once destroyView has run.
     */
    public int getScreenX() {
        if (rootView != null) {
            int[] location = new int[2];
            rootView.getLocationOnScreen(location);
            return location[0];
        }
        return 0;
    }

    /**
     * Creates a fresh adapter from the given lists and the presence manager's online users,
     * replacing any earlier one, and sets it on the list. Unlike updateParties, this runs on the
     * caller's thread. When sortables is empty and the error view is up, the views are left alone
     * so the error stays visible.
     */
    public void setParties(final ArrayList<PartyInfo> returnedParties, final ArrayList<SortableEntry> sortables) {
        if (sortables.isEmpty()) {
            if (errorView.getVisibility() != View.VISIBLE) {
                dashboardList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }
        } else {
            dashboardList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        reloadIndicator.setVisibility(View.GONE);
        adapter = new FriendsPartiesAdapter(returnedParties, sortables, UserPresenceManager.onlineUsers, dashboardList);
        dashboardList.setAdapter(adapter);
        updateHeader();
    }

    /**
     * Posts two tasks to the UI thread: a header refresh, then a data swap that uses the same
     * empty and error rule as setParties. The data swap is posted only if setParties has already
     * created an adapter, so before that only the header changes.
     */
    public void updateParties(final ArrayList<PartyInfo> parties, final ArrayList<SortableEntry> sortables, final ArrayList<String> onlineUsers) {

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Update active party header
                updateHeader();
            }
        });

        if (adapter != null) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (sortables.isEmpty()) {
                        if (errorView.getVisibility() != View.VISIBLE) {
                            dashboardList.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            errorView.setVisibility(View.GONE);
                        }
                    } else {
                        dashboardList.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }

                    reloadIndicator.setVisibility(View.GONE);

                    adapter.updateData(parties, sortables, onlineUsers);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The Boolean is unboxed; true shows the dot with alpha 1 and false hides it with alpha 0.
     */
    public void setNewMessageVisible(Boolean visible) {
        if(newMessageIndicator != null) {
            if(visible) {
                newMessageIndicator.setAlpha(1f);
            } else {
                newMessageIndicator.setAlpha(0f);
            }
        }
    }

    /**
     * Removes the window through the WindowManager passed in and sets rootView to null; if removal
     * throws, rootView keeps its value.
     */
    public void destroyView(WindowManager windowManager) {
        try {
            if(rootView != null) {
                windowManager.removeView(rootView);
                rootView = null;
            }
        } catch (Exception e) {
            // View is already removed/destroyed.
        }
    }
}
