// Stand-in for react-native-reanimated's ReanimatedJSIModulePackage (shrunk name).
package com.swmansion.reanimated;

import com.facebook.react.bridge.JSIModulePackage;

public class d_2 implements JSIModulePackage {
}
