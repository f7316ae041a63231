// Stand-in for com.google.android.play.core.appupdate.AppUpdateManagerFactory (Play Core in-app updates), shrunk name c.
package f.f.b.f.a.a;

import android.content.Context;

public class c {
    /** create */
    public static b a(Context context) {
        return new b();
    }
}
