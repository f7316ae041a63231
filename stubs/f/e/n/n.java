// Stand-in for React Native's ReactActivityDelegate (shrunk name): starts the app's React host for
// its activity and shows the root view.
package f.e.n;

import android.app.Activity;
import android.os.Bundle;

public class n {
    private final Activity mActivity;

    public n(Activity activity, String mainComponentName) {
        mActivity = activity;
    }

    /** createRootView */
    protected y a() {
        return new y(mActivity);
    }

    private r getReactInstanceManager() {
        return ((p) mActivity.getApplication()).a().h();
    }

    protected void onCreate(Bundle savedInstanceState) {
        getReactInstanceManager().onHostResume(mActivity);
        mActivity.setContentView(a());
    }

    protected void onResume() {
        getReactInstanceManager().onHostResume(mActivity);
    }

    protected void onDestroy() {
        getReactInstanceManager().onHostDestroy(mActivity);
    }
}
