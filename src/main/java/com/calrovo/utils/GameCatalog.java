/*
 * Loads the bundled JSON array once, in the static initializer that runs on first use of the
 * class. It copies the resource into a byte buffer in 4096-byte chunks, decodes it as UTF-8 and
 * fills the three public tables.
 */
package com.calrovo.utils;

import android.util.Log;

import com.calrovo.MainApplication;

import gg.rallychat.rally.gamer.voice.chat.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The games the overlay supports out of the box, read once from res/raw/game_catalog.json: package
 * names, and display names and icon URLs keyed by package name.
 */
public class GameCatalog {
    public static String[] packageNames = new String[0];
    public static Map<String, String> gameNames = new HashMap<>();
    public static Map<String, String> iconUrls = new HashMap<>();

    static {
        // Any failure is logged and keeps whatever was filled so far, whether it is a missing
        // resource or a game lacking packageName, name or icon. If entry 3 of 10 fails,
        // packageNames holds 10 slots, and slots 3 to 9 stay null.
        try (InputStream in = MainApplication.getAppContext().getResources().openRawResource(R.raw.game_catalog)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            JSONArray games = new JSONArray(out.toString("UTF-8"));
            packageNames = new String[games.length()];
            for (int i = 0; i < games.length(); i++) {
                JSONObject game = games.getJSONObject(i);
                String packageName = game.getString("packageName");
                packageNames[i] = packageName;
                gameNames.put(packageName, game.getString("name"));
                iconUrls.put(packageName, game.getString("icon"));
            }
        } catch (Exception e) {
            Log.e("GameCatalog", "Could not read the game catalog", e);
        }
    }
}
