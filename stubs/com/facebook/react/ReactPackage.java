// Stand-in for React Native's ReactPackage: makes a group of native modules.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    default List<?> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
