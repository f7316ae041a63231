// Stand-in for expo-splash-screen's SplashScreen: no splash is drawn here.
package expo.modules.splashscreen.singletons;

import android.app.Activity;
import android.view.ViewGroup;

import expo.modules.splashscreen.SplashScreenImageResizeMode;

public class SplashScreen {
    public static void show(Activity activity, SplashScreenImageResizeMode resizeMode, Class<? extends ViewGroup> rootViewClass, boolean statusBarTranslucent) {
    }
}
