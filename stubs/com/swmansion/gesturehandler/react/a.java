// Stand-in for react-native-gesture-handler's RNGestureHandlerEnabledRootView (shrunk name).
package com.swmansion.gesturehandler.react;

import android.content.Context;

public class a extends com.facebook.react.ReactRootView {
    public a(Context context) {
        super(context);
    }
}
