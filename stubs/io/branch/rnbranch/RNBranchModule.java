// Stand-in for react-native-branch's RNBranchModule (deep-link sessions; no Branch service here).
package io.branch.rnbranch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class RNBranchModule {
    public static Object getAutoInstance(Context context) {
        return null;
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void initSession(Uri uri, Activity reactActivity) {
    }
}
