// Stand-in for react-native-reanimated's ReanimatedJSIModulePackage.
package com.swmansion.reanimated;

import com.facebook.react.bridge.JSIModulePackage;

/**
 * Supplies no JSI modules here.
 */
public class ReanimatedJSIModulePackage implements JSIModulePackage {
}
