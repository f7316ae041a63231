// Stand-in for React Native's ReactApplication: an Application that has a ReactNativeHost.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
