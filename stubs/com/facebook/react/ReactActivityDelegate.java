// Stand-in for React Native's ReactActivityDelegate: starts the app's React host for
// its activity and shows the root view.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivityDelegate {
    private final Activity mActivity;

    /**
     * mainComponentName is ignored, unlike React Native, whose delegate starts that component in
     * the root view.
     */
    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(mActivity);
    }

    private ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) mActivity.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    protected void onCreate(Bundle savedInstanceState) {
        getReactInstanceManager().onHostResume(mActivity);
        mActivity.setContentView(createRootView());
    }

    protected void onResume() {
        getReactInstanceManager().onHostResume(mActivity);
    }

    protected void onDestroy() {
        getReactInstanceManager().onHostDestroy(mActivity);
    }
}
