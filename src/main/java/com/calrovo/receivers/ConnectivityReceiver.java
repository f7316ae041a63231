/*
 * Watches connectivity broadcasts and remembers whether the device went offline. On the first
 * connected broadcast after an offline one, it reconnects the Apollo client and sends presence
 * again. Presence is true with the current package when the overlay service runs over a game. It
 * is true with no package when the overlay runs elsewhere or the main activity is active, and
 * false otherwise.
 */
package com.calrovo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calrovo.MainActivity;
import com.calrovo.RallyOverlayModule;
import com.calrovo.ApolloClientProvider;
import com.calrovo.services.OverlayLauncherService;
import com.calrovo.services.RallyOverlayService;

public class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * This flag lives only as long as this receiver instance. A connected broadcast with no
     * disconnect before it does nothing.
     */
    private boolean wasDisconnected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = (activeNetwork != null) && activeNetwork.isConnected();

        if (!isConnected){
            wasDisconnected = true;
        }else if (wasDisconnected && isConnected){
            ApolloClientProvider.getInstance().reconnect();

            if(RallyOverlayService.running && OverlayLauncherService.isCurrentAppGame()){
                RallyOverlayModule.setPresence(true, OverlayLauncherService.getCurrentPackage());
            }else if(RallyOverlayService.running && !OverlayLauncherService.isCurrentAppGame()) {
                RallyOverlayModule.setPresence(true, null);
            }else if(MainActivity.isActive){
                RallyOverlayModule.setPresence(true, null);
            }else if(!RallyOverlayService.running){
                RallyOverlayModule.setPresence(false, null);
            }

            wasDisconnected = false;
        }
    }
}
