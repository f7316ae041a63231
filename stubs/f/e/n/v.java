// Stand-in for React Native's ReactPackage (shrunk name): makes a group of native modules.
package f.e.n;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public interface v {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    default List<?> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
