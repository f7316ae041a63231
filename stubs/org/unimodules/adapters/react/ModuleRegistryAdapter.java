// Stand-in for unimodules' ModuleRegistryAdapter: a ReactPackage that adds no modules here.
package org.unimodules.adapters.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class ModuleRegistryAdapter implements ReactPackage {
    public ModuleRegistryAdapter(ReactModuleRegistryProvider moduleRegistryProvider) {
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Unlike the unimodules class, the provider and its packages are ignored, so no native
        // modules reach React.
        return Collections.emptyList();
    }
}
