// Stand-in for expo-updates' UpdatesController (shrunk name): there is no downloaded bundle.
package i.a.p;

import android.content.Context;

public class f_2 {
    private static final f_2 sInstance = new f_2();

    /** initialize */
    public static void b(Context context) {
    }

    /** getInstance */
    public static f_2 p() {
        return sInstance;
    }

    /** getLaunchAssetFile */
    public String a() {
        return null;
    }

    /** getBundleAssetName */
    public String e() {
        return null;
    }
}
