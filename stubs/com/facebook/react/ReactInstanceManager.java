// Stand-in for React Native's ReactInstanceManager: makes the one ReactApplicationContext
// and every package's native modules, and tells the context which activity runs.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final Application mApplication;
    private final ReactNativeHost mReactNativeHost;
    private final List<NativeModule> mNativeModules = new ArrayList<>();
    private volatile ReactApplicationContext mCurrentReactContext;

    ReactInstanceManager(Application application, ReactNativeHost reactNativeHost) {
        mApplication = application;
        mReactNativeHost = reactNativeHost;
    }

    /** Makes the context and the packages' modules on the first call; later calls return that context. */
    public synchronized ReactApplicationContext createReactContext() {
        if (mCurrentReactContext == null) {
            ReactApplicationContext reactContext = new ReactApplicationContext(mApplication);
            for (ReactPackage reactPackage : mReactNativeHost.getPackages()) {
                mNativeModules.addAll(reactPackage.createNativeModules(reactContext));
            }
            mCurrentReactContext = reactContext;
        }
        return mCurrentReactContext;
    }

    public ReactApplicationContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public synchronized List<NativeModule> getNativeModules() {
        return new ArrayList<>(mNativeModules);
    }

    public synchronized <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : mNativeModules) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    public synchronized NativeModule getNativeModule(String moduleName) {
        for (NativeModule module : mNativeModules) {
            if (module.getName().equals(moduleName)) {
                return module;
            }
        }
        return null;
    }

    /**
     * Resuming creates the context on first use; React Native's onHostResume never creates one,
     * leaving that to createReactContextInBackground.
     */
    public void onHostResume(Activity activity) {
        createReactContext().onHostResume(activity);
    }

    public void onHostDestroy(Activity activity) {
        // React Native ignores a destroy from an activity other than the current one; this
        // forwards every activity.
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostDestroy(activity);
        }
    }
}
