// Stand-in for expo-splash-screen's SplashScreen (shrunk name): no splash is drawn here.
package i.a.n.k;

import android.app.Activity;
import android.view.ViewGroup;

import i.a.n.e_2;

public class a {
    /** show */
    public static void a(Activity activity, e_2 resizeMode, Class<? extends ViewGroup> rootViewClass, boolean statusBarTranslucent) {
    }
}
