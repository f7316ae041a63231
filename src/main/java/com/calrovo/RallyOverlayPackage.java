/*
 * Gives React Native one native module, a RallyOverlayModule built with the supplied React
 * context, as the only entry in this package's list.
 */
package com.calrovo;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public class RallyOverlayPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();
    modules.add(new RallyOverlayModule(reactContext));
    return modules;
  }
}
