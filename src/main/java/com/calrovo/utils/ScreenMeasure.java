/*
 * Reads screen and system bar sizes in pixels through the application-wide context, not a
 * per-activity one. Each getter queries the default display or the platform dimension resources
 * afresh on every call, so nothing is cached or shared between calls. getAdjustedScreenHeight
 * combines the usable height, the real height and the two bar heights to pick one of three cases.
 */
package com.calrovo.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.calrovo.MainApplication;

import java.lang.reflect.InvocationTargetException;

public class ScreenMeasure {

    /**
     * DisplayMetrics from getMetrics describe the area the app may draw in, which can be smaller
     * than getRealSize when system decorations are left out; getAdjustedScreenHeight depends on
     * that difference.
     */
    public static int getScreenHeight() {
        WindowManager windowManager = (WindowManager) MainApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
    public static int getScreenWidth() {
        WindowManager windowManager = (WindowManager) MainApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getNavigationBarHeight() {
        int result = 0;

        Context context = MainApplication.getAppContext();
        // getIdentifier looks up the platform's own dimen by name and returns 0 when the device
        // has none, so result stays 0 rather than reading a missing resource.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * The point starts at (0, 0), so below API 14, or when reflection fails, the caller gets
     * zeros; if only the height call fails, x can be set while y stays 0.
     */
    public static Point getRealSize() {
        WindowManager wm = (WindowManager) MainApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point realSize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(realSize);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Before API 17 there is no public getRealSize, so the raw width and height getters
            // are invoked by name; every failure is swallowed and leaves the field at its default.
            try {
                realSize.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                realSize.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }
        return realSize;
    }



    public static int getRealHeight() {
        return getRealSize().y;
    }

    public static int getRealWidth() {
        return getRealSize().x;
    }

    /**
     * Same lookup as getNavigationBarHeight, returning 0 when the platform dimen cannot be found.
     */
    public static int getStatusBarHeight() {
        int result = 0;
        Context context = MainApplication.getAppContext();
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Example: real 2400, nav bar 144, usable 2256 matches case 1 and returns 2256 minus a status
     * bar of 72, which is 2184. With usable 2400 and real 2400 the result is case 2, 2400.
     */
    public static int getAdjustedScreenHeight() {
        int screenHeight = getScreenHeight();
        int realHeight = getRealHeight();

        // Case 1 is tested first, so on a device whose navigation bar dimen is 0 and whose usable
        // height equals the real height, the status bar is still subtracted and case 2 is never
        // reached.
        if ((realHeight - getNavigationBarHeight()) == screenHeight) {
            Log.d("SCREENMEASURE", "CASE 1");
            return screenHeight - getStatusBarHeight();
        } else if (realHeight == screenHeight) {
            Log.d("SCREENMEASURE", "CASE 2");
            return realHeight;
        } else {
            Log.d("SCREENMEASURE", "CASE 3");
            return screenHeight;
        }
    }
}
