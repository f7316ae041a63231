// Stand-in for unimodules' ModuleRegistryAdapter (shrunk name): a ReactPackage that adds no modules here.
package org.unimodules.adapters.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class b implements com.facebook.react.ReactPackage {
    public b(e_2 moduleRegistryProvider) {
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
